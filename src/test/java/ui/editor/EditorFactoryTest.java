/*
 * Runs editors from EditorFactory with the default color scheme on real Android views under
 * Robolectric. One test takes a signed decimal editor through an initial value, an accepted edit
 * and a rejected edit, checking its text, value and state. The other gives a choice editor a value
 * and checks the spinner's selection.
 */
package ui.editor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import ch.evvarix.nfcapp.model.ui.TranslatedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Set;

import eventbus.ValueChangeEvent;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditorFactoryTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final EditorFactory factory = new EditorFactory(ColorScheme.DEFAULT);

    /**
     * Gives the view a parent inside the activity's content before an editor touches it; each call
     * replaces the content set before.
     */
    private <T extends android.view.View> T inRow(T view) {
        final FrameLayout row = new FrameLayout(activity);
        row.addView(view);
        activity.setContentView(row);
        return view;
    }

    @Test
    public void decimalEditorShowsTheValueAndRestoresItWhenTheTextIsNoNumber() {
        final EditText text = inRow(new EditText(activity));
        final EditTextEditor<BigDecimal> editor = (EditTextEditor<BigDecimal>) factory.createSignedDecimalEditor(text, 20);

        editor.onLateBind(null, "Setpoint");
        editor.onValueChange(ValueChangeEvent.initial(this, "Setpoint", new BigDecimal("12.50")));
        assertEquals("12.50", text.getText().toString());
        assertEquals(InputEditor.EditState.INITIALIZED, editor.getState());

        // The edit is framed by focus gained and lost, as a user's would be; afterwards the value
        // is -3.5 and the state CHANGED.
        editor.onFocusChange(text, true);
        text.setText("-3.5");
        editor.onFocusChange(text, false);
        assertEquals(new BigDecimal("-3.5"), editor.getValue());
        assertEquals(InputEditor.EditState.CHANGED, editor.getState());

        editor.onFocusChange(text, true);
        // A lone minus sign is no number, so after focus leaves, the field shows the last value,
        // -3.5, again.
        text.setText("-");
        editor.onFocusChange(text, false);
        assertEquals("-3.5", text.getText().toString());
    }

    @Test
    public void choiceEditorSelectsTheTranslatedChoice() {
        final Spinner spinner = inRow(new Spinner(activity));
        final Set<TranslatedString> values = new LinkedHashSet<>();
        final TranslatedString variable = TranslatedString.of("Variable");
        final TranslatedString constant = TranslatedString.of("Constant");
        values.add(variable);
        values.add(constant);
        final InputEditor<TranslatedString> editor = factory.createChoiceEditor(spinner, values);

        editor.onValueChange(ValueChangeEvent.initial(this, "ControlMode", constant));
        assertEquals("Constant", spinner.getSelectedItem());
        assertEquals(constant, ((SpinnerEditor<TranslatedString>) editor).getValue());
        // Two choices but three items: the adapter holds one entry beyond the given values.
        assertEquals(3, spinner.getAdapter().getCount());
    }
}
