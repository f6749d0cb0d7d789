package eventbus;

import com.google.common.base.Objects;

/**
 * A {@code ValueChangeEvent} indicates a current (different) value of a given property.
 *
 */
public class ValueChangeEvent<T> extends PropertyEvent {

    private final T oldValue;
    private final T newValue;
    private final boolean sticky;

    /**
     * Creates a new value change event.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param oldValue     the old value
     * @param newValue     the new value
     * @param sticky       indicator, if the value is a "sticky" value.
     */
    protected ValueChangeEvent(Object source, String propertyName, T oldValue, T newValue, boolean sticky) {
        super(source, propertyName);

        this.oldValue = oldValue;
        this.newValue = newValue;
        this.sticky = sticky;
    }

    /**
     * Announces a new value.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param value        the value
     * @param <T>          the value type
     * @return the event
     */
    public static <T> ValueChangeEvent<T> initial(Object source, String propertyName, T value) {
        // An initial event has a null old value and is not sticky.
        return new ValueChangeEvent<T>(source, propertyName, null, value, false);
    }

    /**
     * Announces a property change.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param oldValue     the old value
     * @param newValue     the new value
     * @param <T>          the value type
     * @return the event
     */
    public static <T> ValueChangeEvent<T> change(Object source, String propertyName, T oldValue, T newValue) {
        // Equal values, including two nulls, yield null instead of an event. Callers must check
        // for null, since post rejects a null event.
        if (Objects.equal(oldValue, newValue)) {
            return null;
        }

        return new ValueChangeEvent<T>(source, propertyName, oldValue, newValue, false);
    }

    /**
     * Announce a new sticky value.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param value        the value
     * @param <T>          the value type
     * @return the event
     */
    public static <T> ValueChangeEvent<T> stickyValue(Object source, String propertyName, T value) {
        // Old and new value are the same reference, so getOldValue returns what getNewValue
        // returns.
        return new ValueChangeEvent<T>(source, propertyName, value, value, true);
    }

    /**
     * Announces a sticky property change.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param oldValue     the old value
     * @param newValue     the new value
     * @param <T>          the value type
     * @return the event
     */
    public static <T> ValueChangeEvent<T> stickyChange(Object source, String propertyName, T oldValue, T newValue) {
        // Unlike change, equal old and new values still produce an event.
        return new ValueChangeEvent<T>(source, propertyName, oldValue, newValue, true);
    }

    /**
     * Returns the new value of the event.
     *
     * @return the value
     */
    public T getNewValue() {
        return newValue;
    }

    /**
     * Returns the old value of the event.
     *
     * @return the old value
     */
    public T getOldValue() {
        return oldValue;
    }

    /**
     * Indicates whether or not the event transports a "sticky" value.
     *
     * @return {@code true} if the value is sticky, {@code false} otherwise
     */
    public boolean isSticky() {
        return sticky;
    }

    @Override
    public String toString() {
        return String.format("%s (%s -> %s)", super.toString(), oldValue, newValue);
    }

}
