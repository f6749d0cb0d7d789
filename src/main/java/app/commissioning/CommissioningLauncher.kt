/*
 * Starts the commissioning activity for a device configuration. createIntent targets
 * PrJrQrCommissioningActivity by class name in the application context and stores the
 * configuration's extras under "deviceConfiguration". launch then starts that intent for a result.
 */
package app.commissioning

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning.PrJrQrCommissioningActivity

object CommissioningLauncher {

   @JvmStatic
   fun launch(activity: Activity, deviceConfiguration: DeviceConfiguration) {
      val intent = createIntent(activity, deviceConfiguration)
      // The result comes back to this activity's onActivityResult with request code 12.
      activity.startActivityForResult(intent, 12)
   }

   @JvmStatic
   fun createIntent(context: Context, deviceConfiguration: DeviceConfiguration): Intent {
      return Intent()
         .setClassName(context.applicationContext, PrJrQrCommissioningActivity::class.java.name)
         .putExtra("deviceConfiguration", deviceConfiguration.extras)
   }
}
