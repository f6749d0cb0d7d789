package ui.editor;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import ch.evvarix.nfcapp.R;

import com.google.common.base.Charsets;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * Factory for creating {@link Editor} objects for views.
 */
public class EditorFactory {

    /**
     * Every styler this factory builds shares this one scheme.
     */
    private final ColorScheme colorScheme;

    public EditorFactory(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
    }

    /**
     * Creates a display only editor object from a given {@link TextView}.
     *
     * @param view The text view to create a display editor object from.
     * @return The display editor object.
     */
    public Editor<BigDecimal> createDecimalDisplay(TextView view) {
        return createDisplay(view, Formatters.DECIMAL_DISPLAY);
    }

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view      The edit text used for creating the editor object.
     * @param precision The number of characters to allow.
     * @return The Editor object.
     */
    public InputEditor<BigDecimal> createDecimalEditor(EditText view, int precision) {
        // Number input with a sign but no decimal point flag.
        return createDecimalEditorWithFlags(view, precision, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view      The edit text used for creating the editor object.
     * @param precision The number of characters to allow.
     * @return The Editor object.
     */
    public InputEditor<BigDecimal> createUnsignedDecimalEditor(EditText view, int precision) {
        // Number input with a decimal point but no sign flag.
        return createDecimalEditorWithFlags(view, precision, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view      The edit text used for creating the editor object.
     * @param precision The number of characters to allow.
     * @return The Editor object.
     */
    public InputEditor<BigDecimal> createBoundedDecimalEditor(EditText view, int precision) {
        // Plain number input, with neither a sign nor a decimal point flag.
        return createDecimalEditorWithFlags(view, precision, InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view      The edit text used for creating the editor object.
     * @param precision The number of characters to allow.
     * @return The Editor object.
     */
    public InputEditor<BigDecimal> createSignedDecimalEditor(EditText view, int precision) {
        // Number input allowing both a sign and a decimal point.
        return createDecimalEditorWithFlags(view, precision, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    private InputEditor<BigDecimal> createDecimalEditorWithFlags(EditText view, int precision, int inputType) {
        final EditTextEditor<BigDecimal> editor = new EditTextEditor<>(view);
        // Decimal editors restrict input to US-ASCII. configure also installs the length limit
        // given by precision.
        editor.configure(inputType, precision, Charsets.US_ASCII);
        editor.setFormatter(Formatters.DECIMAL_EDITOR);
        editor.setStyler(new ColorStyler(view, colorScheme));
        return editor;
    }

    /**
     * Creates an editor object from a given {@link ViewSwitcher} which, depending on the bound value
     * "SwitchableValue.SwitchState", switches between display and edit mode of the wrapped {@link Editor}
     * and {@link InputEditor}.
     *
     * @param view      The view switcher used for creating the editor object.
     * @param precision The number of characters to allow.
     * @param flags     The switch flags.
     * @return The switchable editor object.
     */
    public SwitchableEditor<BigDecimal> createDecimalSwitchable(ViewSwitcher view, int precision, int flags) {
        // The switcher must contain an EditText with id editorView and a TextView with id
        // displayView.
        return createDecimalSwitchableWith(view, flags, createDecimalEditor(findEditorView(view), precision));
    }

    /**
     * Creates an editor object from a given {@link ViewSwitcher} which, depending on the bound value
     * "SwitchableValue.SwitchState", switches between display and edit mode of the wrapped {@link Editor}
     * and {@link InputEditor}.
     *
     * @param view      The view switcher used for creating the editor object.
     * @param precision The number of characters to allow.
     * @param flags     The switch flags.
     * @return The switchable editor object.
     */
    public SwitchableEditor<BigDecimal> createUnsignedDecimalSwitchable(ViewSwitcher view, int precision, int flags) {
        return createDecimalSwitchableWith(view, flags, createUnsignedDecimalEditor(findEditorView(view), precision));

    }

    private SwitchableEditor<BigDecimal> createDecimalSwitchableWith(ViewSwitcher view, int flags, InputEditor<BigDecimal> editor) {
        return createSwitchable(view, flags, editor, createDecimalDisplay(findDisplayView(view)));
    }

    /**
     * Creates an editor object from a given {@link ViewSwitcher} which, depending on the bound value
     * "SwitchableValue.SwitchState", switches between display and edit mode of the wrapped {@link Editor}
     * and {@link InputEditor}.
     *
     * @param view      The view switcher used for creating the editor object.
     * @param precision The number of characters to allow.
     * @param flags     The switch flags.
     * @return The switchable editor object.
     */
    public SwitchableEditor<BigDecimal> createBoundedDecimalSwitchable(ViewSwitcher view, int precision, int flags) {
        return createDecimalSwitchableWith(view, flags, createBoundedDecimalEditor(findEditorView(view), precision));
    }

    /**
     * Creates an editor object from a given {@link ViewSwitcher} which, depending on the bound value
     * "SwitchableValue.SwitchState", switches between display and edit mode of the wrapped {@link Editor}
     * and {@link InputEditor}.
     *
     * @param view      The view switcher used for creating the editor object.
     * @param precision The number of characters to allow.
     * @param flags     The switch flags.
     * @return The switchable editor object.
     */
    public SwitchableEditor<BigDecimal> createSignedDecimalSwitchable(ViewSwitcher view, int precision, int flags) {
        // Same as createDecimalSwitchableWith, written inline.
        return createSwitchable(view, flags, createSignedDecimalEditor(findEditorView(view), precision), createDecimalDisplay(findDisplayView(view)));
    }

    /**
     * Creates a display only editor object from a given {@link TextView}.
     *
     * @param view      The text view to create a display editor object from.
     * @param formatter The formatter for the displayed value.
     * @return The display editor object.
     */
    protected <V> Editor<V> createDisplay(TextView view, Converter<V, String> formatter) {
        final TextDisplay<V> editor = new TextDisplay<>(view);
        editor.setFormatter(formatter);
        editor.setStyler(new ColorStyler(editor.getTextView(), colorScheme));
        return editor;
    }

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view      The edit text used for creating the editor object.
     * @param precision The number of characters to allow.
     * @return The Editor object.
     */
    protected <T> InputEditor<T> createFormattedEditor(EditText view, int precision, int inputType, Converter<T, String> formatter, Charset charset) {
        final EditTextEditor<T> editor = new EditTextEditor<>(view);
        editor.configure(inputType, precision, charset);
        editor.setFormatter(formatter);
        editor.setStyler(new ColorStyler(view, colorScheme));
        return editor;
    }

    public <E> Editor<E> createChoiceDisplay(TextView view, Set<E> values) {
        return createDisplay(view, Formatters.choiceDisplay(values, view.getContext()));
    }

    public <E> InputEditor<E> createChoiceEditor(Spinner view, Set<E> values) {
        final Converter<E, String> formatter = Formatters.choiceEditor(values, view.getContext());
        final SpinnerEditor<E> editor = new SpinnerEditor<>(view);
        editor.setFormatter(formatter);
        // The formatter must be set before populateAdapter, which checks for it and throws
        // IllegalStateException otherwise.
        editor.populateAdapter(values);
        editor.setStyler(new ColorStyler(view, colorScheme));
        return editor;
    }

    public <E> SwitchableEditor<E> createChoiceSwitchable(ViewSwitcher view, Set<E> values, int flags) {
        // Choice switchers hold a Spinner under the editorView id instead of an EditText.
        return createSwitchable(view, flags, createChoiceEditor(findSpinner(view), values), createChoiceDisplay(findDisplayView(view), values));
    }

    protected <T> Editor<T> createImageEditor(ImageView view, Converter<T, Integer> formatter) {
        final ImageEditor<T> editor = new ImageEditor<>(view);
        editor.setFormatter(formatter);
        // No styler is set here.
        return editor;
    }

    /**
     * Creates a display only editor object from a given {@link TextView}.
     *
     * @param view The text view to create a display editor object from.
     * @return The display editor object.
     */
    public Editor<String> createTextDisplay(TextView view) {
        return createDisplay(view, Formatters.TEXT_DISPLAY);
    }

    public InputEditor<String> createStringEditor(EditText view, int precision, int inputType, Charset charset) {
        return createFormattedEditor(view, precision, inputType, Formatters.TEXT_EDITOR, charset);
    }

    public SwitchableEditor<String> createStringSwitchable(ViewSwitcher view, int precision, int inputType, int flags, Charset charset) {
        return createSwitchable(view, flags, createStringEditor(findEditorView(view), precision, inputType, charset), createTextDisplay(findDisplayView(view)));
    }

    /**
     * Creates a switchable from the given components.
     *
     * @param view    The view presenting the display and edit cases.
     * @param display The display component.
     * @param editor  The editable component.
     * @return The switchable.
     */
    protected <V> SwitchableEditor<V> createSwitchable(ViewSwitcher view, int flags, InputEditor<V> editor, Editor<V> display) {
        final SwitchingEditor<V> switchable = new SwitchingEditor<>(view);
        // bind wraps the editor's existing styler, so the editor must already have one. The
        // editors created in this class set it before returning.
        switchable.bind(display, editor);
        applySwitchFlag(switchable, flags);
        return switchable;
    }

    /**
     * Method to apply the given switch flags to the switching editor.
     * @param switchable The switching editor.
     * @param flags The flags to apply.
     */
    protected void applySwitchFlag(SwitchableEditor<?> switchable, int flags) {
        // the lowest bit locks the switch
        switchable.setSwitchLocked((flags & 1) == 1);
    }

    private TextView findDisplayView(ViewSwitcher view) {
        return view.findViewById(R.id.displayView);
    }
    /**
     * Needed because the same editorView id also holds a Spinner in choice switchers, which makes
     * lint flag the cast to EditText.
     */
    @SuppressLint("WrongViewCast")
    private EditText findEditorView(ViewSwitcher view) {
        return view.findViewById(R.id.editorView);
    }

    private Spinner findSpinner(ViewSwitcher view) {
        // Uses the same id as findEditorView. The result is only correct for switchers whose
        // editorView is a Spinner.
        return view.findViewById(R.id.editorView);
    }
}
