package cloudreset

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity

/**
 * Entry of the cloud device reset (the CLOUD_DEVICE_RESET button action).
 */
object CloudDeviceReset {

    /**
     * Opens the reset screen for the device; the screen returns no configuration.
     */
    @JvmStatic
    fun reset(activity: Activity, configuration: DeviceConfiguration) {
        val intent = Intent()
            .setClassName(activity.applicationContext, CloudDeviceResetActivity::class.java.name)
            .putExtra("deviceConfiguration", configuration.extras)
        activity.startActivity(intent)
    }
}
