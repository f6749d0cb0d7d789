package applier

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity

/**
 * Opens the MID activation (ButtonAction.START_MID_ACTIVATION) for the device the configuration
 * screen shows.
 */
object ConfigurationApplier {

    @JvmStatic
    fun apply(activity: Activity, configuration: DeviceConfiguration) {
        activity.startActivity(
            Intent(activity, QuataDorActivity::class.java)
                .putExtra("deviceConfiguration", configuration.extras)
        )
    }
}
