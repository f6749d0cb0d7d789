package ownership

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.cloud.ownership.DigitalOwnershipWorkflowActivity

/**
 * Entry of the device-ownership workflow (the DIGITAL_OWNERSHIP button action).
 */
object ConverterId {

    /**
     * Opens the ownership screen for the device; its result (the configuration read again after a
     * transfer) returns with request code 12, which the configuration screen applies.
     */
    @JvmStatic
    fun openDigitalOwnership(activity: Activity, configuration: DeviceConfiguration) {
        val intent = Intent()
            .setClassName(activity.applicationContext, DigitalOwnershipWorkflowActivity::class.java.name)
            .putExtra("deviceConfiguration", configuration.extras)
        activity.startActivityForResult(intent, 12)
    }
}
