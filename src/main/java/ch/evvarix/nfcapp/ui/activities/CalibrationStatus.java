package ch.evvarix.nfcapp.ui.activities;

public interface CalibrationStatus extends ActivityState {
    /**
     * Every check defaults to false, so implementers override only the ones that can be true.
     */
    default boolean isWaitingForUser() { return false; }
    default boolean isConfigurationError() { return false; }
    default boolean isError() { return false; }
    default boolean isBusy() { return false; }
    default boolean isFinished() { return false; }
    default boolean isPaused() { return false; }
    default boolean isRunning() { return false; }
}
