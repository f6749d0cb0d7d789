package workflow

import android.app.Activity
import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity

/**
 * Opens a workflow of the device's UI profile (ConfigurableWorkflowActivity, which looks the workflow up by
 * the "workflowName" extra) on a configuration. The screen returns the updated configuration under request
 * code 12, as the configuration screen's editors do.
 */
object WorkflowEditor {

    @JvmStatic
    fun edit(activity: Activity, configuration: DeviceConfiguration, workflowName: String) {
        val intent = Intent()
            .setClassName(activity.applicationContext, ConfigurableWorkflowActivity::class.java.name)
            .putExtra("deviceConfiguration", configuration.extras)
            .putExtra("workflowName", workflowName)
        activity.startActivityForResult(intent, 12)
    }
}
