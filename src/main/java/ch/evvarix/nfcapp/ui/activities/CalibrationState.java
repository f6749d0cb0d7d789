/*
 * Lists the calibration screen's states and classifies them for the activity. PREPARING and
 * REVIEWING wait for the user, RUNNING_CALIBRATION runs, and the two ERROR_ constants are both
 * errors and configuration errors.
 */
package ch.evvarix.nfcapp.ui.activities;

import java.util.EnumSet;

public enum CalibrationState implements ActivityState {
    PREPARING_FOR_CALIBRATION,
    RUNNING_CALIBRATION,
    REVIEWING_CALIBRATION_RESULTS,
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
    ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE;

    private static final EnumSet<CalibrationState> RUNNING_STATES = EnumSet.of(RUNNING_CALIBRATION);
    private static final EnumSet<CalibrationState> WAITING_STATES = EnumSet.of(PREPARING_FOR_CALIBRATION, REVIEWING_CALIBRATION_RESULTS);

    @Override public boolean isWaitingForUser() { return WAITING_STATES.contains(this); }
    /**
     * The constants are listed explicitly, so a new ERROR constant is not a configuration error
     * unless it is added here.
     */
    @Override public boolean isConfigurationError() { return this == ERROR_INITIAL_CONFIGURATION_NOT_POWERED || this == ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE; }
    /**
     * Decided by the name prefix, so any constant starting with ERROR counts as an error, and
     * through isBusy also as busy.
     */
    @Override public boolean isError() { return name().startsWith("ERROR"); }
    @Override public boolean isBusy() { return isRunning() || isError(); }
    @Override public boolean isRunning() { return RUNNING_STATES.contains(this); }
}
