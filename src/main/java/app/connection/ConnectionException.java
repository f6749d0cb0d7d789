/*
 * Carries a connection failure together with a recovery action for callers to act on. Its cause is
 * a ConfigurationException, or null when the first constructor gets null.
 */
package app.connection;

public class ConnectionException extends Exception {

    public enum RecoveryAction {
        MUST_INFORM_USER,
        CAN_RETRY_SILENTLY,
        MUST_RESTART,
    }

    private final RecoveryAction recovery;

    public ConnectionException(ConfigurationException cause, RecoveryAction recovery) {
        super(cause);
        this.recovery = recovery;
    }

    public ConnectionException(String message, RecoveryAction recovery) {
        // A bare message is wrapped in a ConfigurationException with the TRY_AGAIN remedy, so
        // getCause still has that type.
        super(new ConfigurationException(message, ConfigurationException.ErrorRemedy.TRY_AGAIN));
        this.recovery = recovery;
    }

    /**
     * Narrows the return type. The cast holds because both constructors pass a
     * ConfigurationException, or null, as the cause.
     */
    @Override
    public ConfigurationException getCause() {
        return (ConfigurationException) super.getCause();
    }

    public RecoveryAction getRecovery() {
        return recovery;
    }

}
