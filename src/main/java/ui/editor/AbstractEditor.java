package ui.editor;

import android.view.View;

import ch.ergon.android.util.LogManager.TagLogger;

import com.google.common.base.Objects;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import app.annotations.MethodFlag;
import app.annotations.MethodProperty;

/**
 * Base for editors that show a model value of type V through a display value of type D. The
 * formatter converts between the two, and subclasses read and write the raw display value.
 * setFormatter must be called before any value flows, because getValue and updateUi use it without
 * a null check. setStyler must be called before the first setState.
 */
public abstract class AbstractEditor<V, D> implements Editor<V> {

    private static final TagLogger log = new TagLogger(AbstractEditor.class);

    private final EditorState state;
    private final View view;
    private boolean initialized;
    private EditorStyler styler;
    private Converter<V, D> formatter;
    private String bindingName;
    private V value;

    protected AbstractEditor(View view) {
        this.view = view;
        this.initialized = false;
        // Starts UNINITIALIZED with validation OK. Nothing is styled until the first setState.
        this.state = new EditorState(InputEditor.EditState.UNINITIALIZED, StatusEvent.Status.OK, null);
    }

    @Override
    public View getView() {
        return view;
    }

    public void setStyler(EditorStyler styler) {
        this.styler = styler;
    }

    public EditorStyler getStyler() {
        return styler;
    }

    /**
     * Retrieve the current edit state.
     *
     * @return The current edit state.
     */
    public InputEditor.EditState getState() {
        return state.getEditState();
    }

    /**
     * Retrieve the binding name.
     *
     * @return The binding name.
     */
    public String getBindingName() {
        return bindingName;
    }

    /**
     * Retrieve the formatter used for transforming the value to display string and vice versa.
     *
     * @return The formatter.
     */
    protected Converter<V, D> getFormatter() {
        return formatter;
    }

    /**
     * Calculate the current value that should get posted to the event bus.
     *
     * @return The current value.
     */
    public V getValue() {
        return formatter.fromDisplay(getRawValue());
    }

    /**
     * Retrieve the raw value that should get posted to the event bus.
     * The raw value is the value before transforming it into a posting value.
     * @return The raw value.
     */
    protected abstract D getRawValue();

    /**
     * Check if the value has not changed since model to view transformation.
     *
     * @return True if unchanged.
     */
    protected boolean isValueUnchanged() {
        // Objects.equal treats two nulls as equal, so an empty model value with an empty parsed
        // view value counts as unchanged.
        return Objects.equal(value, getValue());
    }

    /**
     * A late binding has happened.
     */
    @Override
    @MethodFlag
    public void onLateBind(EventBus bus, String bindingName) {
        this.bindingName = bindingName;
        log.debug("late bound to %s (%s)", bindingName, getClass().getSimpleName());
    }

    /**
     * Remember the given value as model value, set it to the UI and mark the display value as initialized.
     *
     * @param value The model value.
     */
    private void initializeValue(V value) {
        this.value = value;
        updateUi(value);
        // The flag is set only after updateUi, so this class's isInitialized still returns false
        // while the first value is being written to the view.
        initialized = true;
        log.debug("[%s] display value initialized", bindingName);
    }

    /**
     * Initially set the value to the UI or update the value of the UI depending on the type of change.
     */
    @Override
    @MethodProperty(propertyName = "?")
    public void onValueChange(ValueChangeEvent<V> change) {
        // non sticky with initialized main value is intended value change
        if (isInitialized() && !change.isSticky()) {
            // An intended change only updates the view and keeps the model baseline, so the state
            // reflects the difference from the last initialized value.
            updateUi(change.getNewValue());
            log.debug("[%s] updated value: %s", bindingName, change);
        } else {
            // For the first or a sticky change with a differing non-null old value, the old value
            // becomes the model baseline and the new value is shown. refreshState then compares
            // them and usually yields CHANGED. Otherwise the new value is both the baseline and
            // the shown value.
            if ((change.getOldValue() != null && !change.getOldValue().equals(change.getNewValue()))) {
                initializeValue(change.getOldValue());
                updateUi(change.getNewValue());
                refreshState();
            } else {
                initializeValue(change.getNewValue());
            }
        }
    }

    /**
     * Change the edit state and update the UI.
     *
     * @param newState The new edit state.
     */
    protected void setState(InputEditor.EditState newState) {
        state.setEditState(newState);
        styler.applyState(state);
    }

    /**
     * Refresh the edit state based on the difference between model value and view value.
     */
    protected void refreshState() {
        setState(isValueUnchanged() ? InputEditor.EditState.INITIALIZED : InputEditor.EditState.CHANGED);
    }

    /**
     * Set the primary transformation for determining the UI string and the posting value.
     *
     * @param formatter The formatter.
     */
    void setFormatter(Converter<V, D> formatter) {
        this.formatter = formatter;
    }

    /**
     * Change the validation state and its text and update the UI.
     *
     * @param state The new validation state.
     * @param text  The validation text.
     */
    protected void setValidationState(StatusEvent.Status state, String text) {
        this.state.setValidationState(state);
        // The validation text is stored in the state's binding-name field.
        this.state.setBindingName(text);
        styler.applyState(this.state);
    }

    /**
     * Update the UI.
     *
     * @param value The value to update.
     */
    protected void updateUi(V value) {
        final D displayValue = formatter.toDisplay(value);
        setUiValue(displayValue);
        log.debug("[%s] set value on ui to %s (%s)", bindingName, displayValue, getClass().getSimpleName());
    }

    /**
     * Set the display value on the UI.
     *
     * @param displayValue The display value to set.
     */
    protected abstract void setUiValue(D displayValue);

    @Override
    public boolean isInitialized() {
        return initialized;
    }

}
