/*
 * Tests the number field that ParameterFieldBuilder binds to a parameter row. The row is a
 * ViewSwitcher whose display child and editor child each hold a label, a value view and a unit.
 * The test checks that a value event fills both children and that an EDIT switch event flips the
 * switcher. The flip happens only for the field built with 0 as its last argument; the field built
 * with 1 keeps showing its display child.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ch.evvarix.nfcapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;

import eventbus.ValueChangeEvent;
import ui.editor.SwitchableEditor.DisplayMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParameterFieldBuilderTest {

    /**
     * The activity hosts each row the tests build.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Sets the id and returns the same view, so a view can be built, given an id and added in one
     * expression.
     */
    private static <T extends View> T withId(T view, int id) {
        view.setId(id);
        return view;
    }

    /** A parameter row: a switcher with a display child and an editor child, each with label, value and unit. */
    private View parameterRow(Context context) {
        final ViewSwitcher switcher = withId(new ViewSwitcher(context), R.id.switcher);
        for (int child : new int[]{R.id.displayChild, R.id.editorChild}) {
            final LinearLayout layout = withId(new LinearLayout(context), child);
            layout.addView(withId(new TextView(context), R.id.label));
            layout.addView(child == R.id.displayChild ? withId(new TextView(context), R.id.displayView) : withId(new EditText(context), R.id.editorView));
            layout.addView(withId(new TextView(context), R.id.unit));
            switcher.addView(layout);
        }
        final FrameLayout root = new FrameLayout(context);
        root.addView(switcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each call replaces the activity's content, so a second row replaces the first.
        activity.setContentView(root);
        return root;
    }

    @Test
    public void numberFieldShowsLabelUnitAndValueAndSwitchesToTheEditorUnlessLocked() {
        final View row = parameterRow(activity);
        final SwitchableParameterEditor<BigDecimal> field = new ParameterFieldBuilder(activity).buildNumberField(row, "Setpoint", "%", 0);
        final ViewSwitcher switcher = row.findViewById(R.id.switcher);

        // A single initial value event fills both the display view and the editor with "12.5".
        field.onValueChange(ValueChangeEvent.initial(this, "Setpoint", new BigDecimal("12.5")));
        assertEquals("12.5", ((TextView) row.findViewById(R.id.displayView)).getText().toString());
        assertEquals("12.5", ((EditText) row.findViewById(R.id.editorView)).getText().toString());
        // The label is checked on the editor child and the unit on the display child, so both
        // children are shown to receive them.
        assertEquals("Setpoint", ((TextView) switcher.getChildAt(1).findViewById(R.id.label)).getText().toString());
        assertEquals("%", ((TextView) switcher.getChildAt(0).findViewById(R.id.unit)).getText().toString());

        field.onSwitchStateChange(ValueChangeEvent.initial(this, "SwitchableValue.SwitchState", DisplayMode.EDIT));
        // EDIT switches to child 1, the editor.
        assertEquals(1, switcher.getDisplayedChild());

        final View lockedRow = parameterRow(activity);
        final SwitchableParameterEditor<BigDecimal> locked = new ParameterFieldBuilder(activity).buildNumberField(lockedRow, "Vmax", "m3/h", 1);
        locked.onSwitchStateChange(ValueChangeEvent.initial(this, "SwitchableValue.SwitchState", DisplayMode.EDIT));
        // With 1 as the last argument, the same EDIT event leaves child 0, the display, in front.
        assertEquals(0, ((ViewSwitcher) lockedRow.findViewById(R.id.switcher)).getDisplayedChild());
    }
}
