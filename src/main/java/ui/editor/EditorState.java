package ui.editor;

import eventbus.StatusEvent;

/**
 * The state held by an editor.
 */
public class EditorState {

    /**
     * Mutable state owned by one editor and passed as the same instance to its styler on every
     * applyState. Validation starts as OK.
     */
    private InputEditor.EditState editState;
    private StatusEvent.Status validationState;
    /**
     * AbstractEditor.setValidationState also stores the validation text here.
     */
    private String bindingName;

    /**
     * Create a new editor state.
     * @param editState The edit state.
     * @param validationState The validation state.
     * @param aBindingName The binding name.
     */
    public EditorState(InputEditor.EditState editState, StatusEvent.Status validationState, String aBindingName) {
        this.editState = editState;
        this.validationState = validationState;
        this.bindingName = aBindingName;
    }

    /**
     * Get the current edit state.
     *
     * @return The current edit state.
     */
    public InputEditor.EditState getEditState() {
        return editState;
    }

    /**
     * Get the current validation state.
     *
     * @return The current validation state.
     */
    public StatusEvent.Status getValidationState() {
        return validationState;
    }

    /**
     * Get the current binding name.
     * @return The binding name.
     */
    public String getBindingName() {
        return bindingName;
    }

    /**
     * Update the edit state.
     * @param newState The new state.
     */
    public void setEditState(InputEditor.EditState newState) {
        this.editState = newState;
    }

    /**
     * Update the validation state.
     * @param newState The new state.
     */
    public void setValidationState(StatusEvent.Status newState) {
        this.validationState = newState;
    }

    /**
     * Update the binding name.
     * @param aBindingName The new binding name.
     */
    public void setBindingName(String aBindingName) {
        this.bindingName = aBindingName;
    }
}
