package ch.evvarix.nfcapp.ui.activities;

/**
 * A state a device screen shows (see TransmitState). Each flag is false unless the state says
 * otherwise.
 */
public interface ActivityState {

    default boolean isRunning() {
        return false;
    }

    default boolean isPaused() {
        return false;
    }

    default boolean isBusy() {
        return false;
    }

    default boolean isError() {
        return false;
    }

    default boolean isConfigurationError() {
        return false;
    }

    default boolean isFinished() {
        return false;
    }

    default boolean isWaitingForUser() {
        return false;
    }
}
