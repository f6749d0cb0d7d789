/*
 * Starts ConfigurationActivity with the configuration's extras under "data" and the
 * "configurableOption" flag set to true.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration

fun launchConfiguration(activity: Activity, configuration: DeviceConfiguration) {
    val intent = Intent(activity, ConfigurationActivity::class.java)
    intent.putExtra("data", configuration.extras)
    intent.putExtra("configurableOption", true)
    activity.startActivity(intent)
}
