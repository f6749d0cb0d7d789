package reports

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity

/**
 * Opens the MID report (ButtonAction.START_MID_REPORT, and the report button at the end of the MID
 * activation) for a device.
 */
object ReportConfigurationApplier {

    @JvmStatic
    fun apply(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(
            Intent(activity, ZalveNixActivity::class.java)
                .putExtra("deviceConfiguration", configuration.extras)
        )
    }

    /** The MID activation's way to the report of the device it activated. */
    @JvmStatic
    fun showReport(activity: Activity, configuration: DeviceConfiguration) {
        apply(activity, configuration)
    }
}
