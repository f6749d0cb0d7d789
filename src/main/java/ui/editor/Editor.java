package ui.editor;

import eventbus.EventBus;
import eventbus.ValueChangeEvent;

import android.view.View;

import app.annotations.MethodFlag;
import app.annotations.MethodProperty;

/**
 * Bindable interface to view objects.
 *
 * @param <V> The type of the underlying value to bind to.
 */
public interface Editor<V> {

    /**
     * Retrieve the view tied to this editor.
     *
     * @return The view tied to this editor.
     */
    View getView();

    /**
     * Connect display with event-bus.
     *
     * @param bus         The event-bus to use.
     * @param bindingName The name to use.
     */
    @MethodFlag
    void onLateBind(EventBus bus, String bindingName);

    /**
     * Initialize display with the new value.
     *
     * @param change The change.
     */
    @MethodProperty(propertyName = "?")
    void onValueChange(ValueChangeEvent<V> change);

    /**
     * Check if displayed value is initialized (not UNINITIALIZED State)
     *
     * @return True if initialized else False.
     */
    boolean isInitialized();
}
