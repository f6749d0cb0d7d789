/*
 * Builds and launches the intent that opens the reports screen for a device configuration and a
 * report type.
 */
package app.reports

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity

fun createReportIntent(
    context: Context,
    configuration: DeviceConfiguration,
    type: AppSupportedReportType
): Intent {
    // The component is set from the application context. The report type is passed by its name
    // under "report_type" and the configuration extras under "deviceConfiguration".
    return Intent()
        .setClassName(context.applicationContext, ShowReportsActivity::class.java.name)
        .putExtra("deviceConfiguration", configuration.extras)
        .putExtra("report_type", type.name)
}

fun openReports(
    activity: Activity,
    configuration: DeviceConfiguration,
    type: AppSupportedReportType
) {
    val intent = createReportIntent(activity, configuration, type)
    activity.startActivity(intent)
}
