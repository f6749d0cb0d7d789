package eventbus;

/**
 * An event indicates a current (different) status of a given component.
 *
 */
public class StatusEvent extends PropertyEvent {

    /**
     * Lists the operational status of a property.
     */
    public static enum Status {
        /**
         * Only OK and OK_WITH_STICKY_TEXT have factories here. WARNING and ERROR are reachable
         * only through the protected constructor.
         */
        OK,
        OK_WITH_STICKY_TEXT,
        WARNING,
        ERROR
    }

    private final Status status;
    private final String text;

    /**
     * Creates a new status event.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @param status       the status
     * @param text         the status text
     */
    protected StatusEvent(Object source, String propertyName, Status status, String text) {
        super(source, propertyName);

        // Neither status nor text is checked, so either may be null.
        this.status = status;
        this.text = text;
    }

    /**
     * Creates a new status event representing "OK".
     *
     * @param source       the event source
     * @param propertyName the property name
     * @return the event
     */
    public static StatusEvent ok(Object source, String propertyName, String text) {
        return new StatusEvent(source, propertyName, Status.OK, text);
    }

    /**
     * Creates a new status event representing "OK" with sticky text.
     *
     * @param source       the event source
     * @param propertyName the property name
     * @return the event
     */
    public static StatusEvent okWithStickyText(Object source, String propertyName, String text) {
        return new StatusEvent(source, propertyName, Status.OK_WITH_STICKY_TEXT, text);
    }

    /**
     * Returns the status of the event.
     *
     * @return the status
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Returns the text of the event.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // A null text is shown as "-".
        return String.format("%s (%s, %s)", super.toString(), status, text == null ? "-" : text);
    }

}
