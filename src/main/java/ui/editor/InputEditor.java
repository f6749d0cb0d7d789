package ui.editor;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import app.annotations.MethodFlag;
import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

/**
 * Input editor object as wrapper around a view.
 *
 * @param <V> The type of the underlying value to bind to.
 */
public interface InputEditor<V> extends Editor<V> {
    /**
     * The possible edit states.
     */
    enum EditState {
        /**
         * The state of the editor is unknown.
         */
        UNINITIALIZED,
        /**
         * The value held by the editor equals the model value.
         */
        INITIALIZED,
        /**
         * The value held by the editor is different than the model value.
         */
        CHANGED,
        /**
         * The editor is currently in edit state, can still be modified.
         */
        EDITING
    }

    /**
     * ColorStyler and DelegatingStyler switch over all four states and throw IllegalStateException
     * for anything else, so a new constant needs a case in both. EditTextEditor and SpinnerEditor
     * report initialized for every state except UNINITIALIZED.
     */
    ;

    /**
     * Set the styler to use for styling this editor.
     *
     * @param styler The styler to use.
     */
    void setStyler(EditorStyler styler);

    /**
     * Get the styler.
     *
     * @return The styler.
     */
    EditorStyler getStyler();

    /**
     * Initialize the binding.
     *
     * @param bus The event bus.
     */
    @MethodMarker
    void onInitBinding(EventBus bus);

    /**
     * Handle a validation result.
     *
     * @param event The event to handle.
     */
    @MethodProperty(propertyName = "?")
    void validated(StatusEvent event);

    /**
     * Connect display with event-bus.
     *
     * @param bus         The event-bus to use.
     * @param bindingName The name to use.
     */
    @Override
    @MethodFlag
    void onLateBind(EventBus bus, String bindingName);

    /**
     * Initialize display with the new value.
     *
     * @param event The event.
     */
    @Override
    @MethodProperty(propertyName = "?")
    void onValueChange(ValueChangeEvent<V> event);
}
