/*
 * Builds an explicit intent for the simple commissioning screen and starts it from the given
 * activity. The configuration travels as its extras under the key "deviceConfiguration".
 */
package commissioning

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity

/** The start of the simple commissioning screen (ButtonActionResolver calls CommissioningIntents.launch). */
object CommissioningIntents {
    fun createIntent(context: Context, configuration: DeviceConfiguration): Intent {
        // The target class is set by name against the application context, so launch can pass the
        // activity itself and the intent still names this app's package.
        return Intent()
            .setClassName(context.applicationContext, SimpleCommissioningActivity::class.java.name)
            .putExtra("deviceConfiguration", configuration.extras)
    }

    fun launch(activity: Activity, configuration: DeviceConfiguration) = activity.startActivity(createIntent(activity, configuration))
}
