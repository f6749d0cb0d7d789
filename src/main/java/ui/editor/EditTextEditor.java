package ui.editor;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.base.Charsets;

import java.nio.charset.Charset;

import util.CharsetFilters;
import util.MaxLengthFilter;
import util.ViewUtils;

import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

/**
 * Bindable editor object for an {@link EditText}.
 *
 * @param <V> The type of the underlying value to bind to.
 */
public class EditTextEditor<V> extends AbstractEditor<V, String> implements InputEditor<V>, View.OnFocusChangeListener {

    private static final TagLogger log = new TagLogger(EditTextEditor.class);

    /**
     * A stateless static listener shared by all instances.
     */
    private static final TextView.OnEditorActionListener editorActionListener = EditTextEditor::handleEditorAction;

    private V editingValue;
    private EventBus binding;

    // true while hiding the keyboard is pending after focus loss
    private static boolean suppressKeyboardHide = false;

    /**
     * Creates an editor object from a given {@link EditText}.
     *
     * @param view The edit text used for creating the editor object.
     */
    protected EditTextEditor(EditText view) {
        super(view);
    }

    /**
     * Notify the binding with the given change, if any.
     *
     * @param change The change to notify.
     */
    private void notifyBinding(ValueChangeEvent<V> change) {
        // Changes are dropped silently until onInitBinding has supplied a bus.
        if (change != null && binding != null) {
            binding.post(change);
        }
    }

    private InputFilter[] createFilters(Charset charset) {
        final InputFilter filter = CharsetFilters.forCharset(charset);
        final InputFilter[] filters = getEditText().getFilters();
        // Copies the current filters and appends the charset filter last, so the length filter set
        // earlier stays in place.
        InputFilter[] result = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, result, 0, filters.length);
        result[result.length - 1] = filter;
        return result;
    }

    protected EditText getEditText() {
        return (EditText) getView();
    }

    @Override
    protected String getRawValue() {
        return getEditText().getText().toString();
    }

    @Override
    protected void setUiValue(String displayValue) {
        getEditText().setText(displayValue);
        refreshState();
    }

    @Override
    public boolean isInitialized() {
        // Based on the edit state rather than the base flag. It becomes true once setUiValue runs
        // refreshState.
        return getState() != EditState.UNINITIALIZED;
    }

    /**
     * On gaining focus the current value is remembered and the edit state is set to editing.
     * <p>
     * On losing focus the change is posted to the binding (or the remembered value is restored if the current
     * text yields no value), the edit state is recalculated and hiding the keyboard is scheduled.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The flag is static, so gaining focus on any instance cancels a hide still pending
            // from another field. Moving between fields within the delay keeps the keyboard up.
            suppressKeyboardHide = false;
            // The value at focus gain becomes the old value of the change posted on focus loss.
            editingValue = getValue();
            setState(EditState.EDITING);
        } else {
            final V oldValue = editingValue;
            final V newValue = getValue();
            // A null value means the text yields no value, so the remembered value is written back
            // instead of being posted.
            if (newValue != null) {
                notifyBinding(ValueChangeEvent.change(this, getBindingName(), oldValue, newValue));
            } else {
                updateUi(this.editingValue);
            }
            refreshState();
            getEditText().setSelection(0);
            suppressKeyboardHide = true;
            scheduleKeyboardHide(view);
        }
    }

    /**
     * Schedule a delayed check on the main looper whether the keyboard should be hidden.
     *
     * @param view The view of the edittext
     */
    private void scheduleKeyboardHide(View view) {
        // 200 ms gives another field the chance to take focus and clear the flag first.
        new Handler(Looper.getMainLooper()).postDelayed(() -> hideKeyboardIfPending(view), 200);
    }

    /**
     * Hide the keyboard if it has been requested.
     *
     * @param view The concerning view to hide the keyboard from.
     */
    private static void hideKeyboardIfPending(View view) {
        // Check if window is available (could be hidden meanwhile)
        if (view.isAttachedToWindow()) {
            // hide the keyboard if requested earlier
            if (suppressKeyboardHide) {
                suppressKeyboardHide = false;
                ViewUtils.hideKeyboard(view);
            }
        }
    }

    /**
     * Handle editor action. On "Done", clear the focus of the text view.
     *
     * @param view     The text view where the action occurred.
     * @param actionId The id of the action.
     * @param event    The optional key event.
     * @return True if handled else false.
     */
    private static boolean handleEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            ViewUtils.clearFocus(view);
            return true;
        }
        return false;
    }

    @Override
    @MethodMarker
    public void onInitBinding(EventBus bus) {
        this.binding = bus;
        log.debug("[%s] binding initialized", getBindingName());
    }

    @Override
    @MethodProperty(propertyName = "?")
    public void validated(StatusEvent event) {
        setValidationState(event.getStatus(), event.getText());
    }

    void configure(int inputType, int precision, Charset charset) {
        final EditText view = getEditText();
        view.setSelectAllOnFocus(true);
        view.setOnFocusChangeListener(this);

        view.setInputType(inputType);
        // Compared by identity with the Guava constant. Only UTF-8 gets MaxLengthFilter; other
        // charsets get a LengthFilter counting characters.
        if (Charsets.UTF_8 == charset) {
            view.setFilters(new InputFilter[]{new MaxLengthFilter(precision)});
        } else {
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(precision)});
        }
        // Must follow the length filter setup above, because createFilters reads the current
        // filters and appends to them.
        view.setFilters(createFilters(charset));

        view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        view.setOnEditorActionListener(editorActionListener);
    }
}
