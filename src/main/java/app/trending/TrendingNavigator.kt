/*
 * Builds and launches the intent that opens TrendingActivity for one display parameter of a device
 * configuration.
 */
package app.trending

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity

fun createIntent(context: Context, configuration: DeviceConfiguration, displayParameter: DisplayParameter): Intent {
    // The application context supplies the package for the explicit class target.
    return Intent().setClassName(context.applicationContext, TrendingActivity::class.java.name)
            .putExtra("deviceConfiguration", configuration.extras)
            .putExtra("displayParameterName", displayParameter.name)
}

fun start(activity: Activity, configuration: DeviceConfiguration, displayParameter: DisplayParameter) {
    // allow only one instance
    activity.finishActivity(12)
    activity.startActivityForResult(createIntent(activity, configuration, displayParameter),
                                    12)
}
