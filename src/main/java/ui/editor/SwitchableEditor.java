package ui.editor;

import eventbus.EventBus;
import eventbus.StatusEvent;
import eventbus.ValueChangeEvent;

import android.view.View;

import app.annotations.MethodFlag;
import app.annotations.MethodMarker;
import app.annotations.MethodProperty;

/**
 * A switchable editor, which offers switching between print and edit display.
 *
 * @param <V> The type of the underlying value to bind to.
 */
public interface SwitchableEditor<V> extends InputEditor<V> {

    /**
     * The possible display modes for the switch system.
     */
    enum DisplayMode {
        /**
         * The display mode.
         */
        DISPLAY,
        /**
         * The edit mode.
         */
        EDIT
    }

    /**
     * Sets the lock state of the switch.
     * @param lock The lock state, true implies locked and false implies unlocked.
     */
    void setSwitchLocked(boolean lock);

    /**
     * Retrieve the view responsible for editing.
     *
     * @return The edit view.
     */
    View getEditView();

    /**
     * Retrieve the view responsible for display.
     *
     * @return The display view.
     */
    View getDisplayView();

    /**
     * Initialize the binding.
     *
     * @param bus The event bus.
     */
    @Override
    @MethodMarker
    void onInitBinding(EventBus bus);

    /**
     * Handle a validation result.
     *
     * @param event The event to handle.
     */
    @Override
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
     * Initialize display with the current switched state.
     *
     * @param change The change.
     */
    @MethodProperty(propertyName = "SwitchableValue.SwitchState")
    void onSwitchStateChange(ValueChangeEvent<DisplayMode> change);

    /**
     * Initialize display with the new value.
     *
     * @param event The event.
     */
    @Override
    @MethodProperty(propertyName = "?")
    void onValueChange(ValueChangeEvent<V> event);
}
