/*
 * Opens the calibration screen for a configuration and its original, after closing any screen
 * still running under the same request code.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.app.Activity;

import app.device.config.DeviceConfiguration;

public class CalibrationEntry {

    @androidx.annotation.VisibleForTesting
    public void openCalibrationDialog(final Activity activity, final DeviceConfiguration configuration, final DeviceConfiguration originalConfiguration) {
        // 12 is the request code of the calibration dialog
        activity.finishActivity(12);
        activity.startActivityForResult(CalibrationActivity.createIntent(activity, configuration, originalConfiguration), 12);
    }

}
