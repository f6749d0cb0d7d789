package controllers

import app.connection.CloudEventLoggingSettings
import app.device.command.CyclicConfigurationUpdater
import app.device.config.DeviceConfiguration
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.configurableworkflow.ConfigurableWorkflowActivity
import states.StateEntry

/**
 * Runs a workflow configured in the UI profile: a configuration step shows its sections on the
 * configuration being edited, a write step writes what was changed to the device presented, and
 * after the last step the screen returns the written configuration.
 */
class ConfigurableWorkflowControllerImpl(
    activity: ConfigurableWorkflowActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val logEventHandler: AssistantEventLogEventHandler,
    private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
) : AssistantController(activity, networkStateListener, cloudConnector), ConfigurableWorkflowController {

    override val activityHost: ConfigurableWorkflowActivity = activity

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    /** The log names the workflow the screen runs. */
    override val screenPath: String
        get() = activityHost.workflowConfiguration.name

    private var completed = false

    override fun showStep(entry: StateEntry) {
        activityHost.changeUiProfile(createCustomUiConfigurationFor(entry.config.sections))
    }

    /** Only the values changed in the workflow's steps are written; the device's answer is what the screen shows and returns. */
    override fun writeStep(entry: StateEntry) {
        val configuration = activityHost.currentEditedConfiguration
        cyclicConfigurationUpdater.writeAndVerifyAsync(
            configuration,
            DevicePropertyFilter.getDirtyPropertyFilter(configuration),
            DevicePropertyFilter.ALL_PROPERTIES,
            object : CyclicConfigurationUpdater.UpdateCallback {
                override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                    activityHost.sendConfigUpdateToCloud(updateConfiguration)
                    activityHost.applyConfiguration(updateConfiguration)
                    selectStep(entry)
                }

                override fun onFailure(e: Exception) {
                    activityHost.handleTransmitError(e)
                }
            },
            CloudEventLoggingSettings.fromContext(createLogValue()),
        )
    }

    override fun selectStep(entry: StateEntry) {
        val next = activityHost.states.getOrNull(entry.index + 1)
        if (next != null) {
            activityHost.changeState(next)
        } else {
            completed = true
            activityHost.finishWithResult()
        }
    }

    /** The outcome is logged once the last step is done. */
    override fun isStateSupported(state: ActivityState): Boolean = completed
}
