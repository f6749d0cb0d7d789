package device

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import app.reset.ResetMode
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity

/**
 * Opens the reset-and-restart screen from the configuration screen's buttons (RESET_CONFIGURATION,
 * RESTART_DEVICE) with the extras it reads.
 */
object DeviceActions {

    @JvmStatic
    fun reset(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(createIntent(activity, configuration, ResetMode.RESET))
    }

    /** hasRelevantUnwrittenChanges: the screen warns first that a restart loses them. */
    @JvmStatic
    fun restart(activity: Activity, configuration: DeviceConfiguration, hasRelevantUnwrittenChanges: Boolean) {
        activity.startActivity(createIntent(activity, configuration, ResetMode.RESTART)
            .putExtra("hasRelevantUnwrittenChanges", hasRelevantUnwrittenChanges))
    }

    private fun createIntent(activity: Activity, configuration: DeviceConfiguration, mode: ResetMode): Intent =
        Intent(activity, ResetAndRestartActivity::class.java)
            .putExtra("deviceConfiguration", configuration.extras)
            .putExtra("restartAndResetAction", mode.name)
}
