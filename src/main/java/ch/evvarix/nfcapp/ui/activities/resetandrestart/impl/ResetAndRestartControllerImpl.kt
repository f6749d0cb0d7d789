/*
 * Turns the activity's reset mode into a device command and sends it. writeResetConfiguration
 * picks the parameter and integer value for the mode from the UI profile and stores them as one
 * property in the activity's device configuration. write then builds a filter of dirty properties
 * from that same configuration and hands both to the cyclic updater. The updater reports back
 * through writeCallback, which either passes the error to the activity or shows loading and moves
 * to RESTART_IN_PROGRESS. The restart-pending flag is only stored here for callers to read.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart.impl

import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import app.display.ChangeSetFlag
import app.device.command.CyclicConfigurationUpdater
import app.connection.CloudEventLoggingSettings
import app.device.config.DeviceConfiguration
import app.reset.ResetController
import app.reset.ResetMode
import app.reset.state.ResetState
import java.math.BigDecimal

/** Controller for reset and restart activity.  */
class ResetAndRestartControllerImpl(
    activity: ResetAndRestartActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
    private val logEventHandler: AssistantEventLogEventHandler
) : AssistantController(
    activity, networkStateListener, cloudConnector
), ResetController {

    override val activityHost: ResetAndRestartActivity = activity

    /**
     * Callback for the result of writing the configuration to the device.
     */
    private val writeCallback: CyclicConfigurationUpdater.UpdateCallback =
        object : CyclicConfigurationUpdater.UpdateCallback {
            // No state change happens here; the activity's transmit error handling decides what is
            // shown next.
            override fun onFailure(e: Exception) {
                activityHost.handleTransmitError(e)
            }

            // Loading is shown before the state switch, so the loading indicator is already
            // visible when RESTART_IN_PROGRESS is entered.
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                activityHost.showLoading()
                activityHost.changeState(ResetState.RESTART_IN_PROGRESS)
            }
        }

    /**
     * Starts false and changes only through setRestartPending; nothing in this class acts on it.
     */
    private var restartPending = false

    /**
     * Only changes the in-memory configuration; nothing is sent until write passes the
     * configuration to the updater.
     */
    private fun writeResetConfiguration() {
        val resetAndRestartConfiguration = activityHost.fullUiProfile.resetAndRestartConfiguration

        val param = when (activityHost.resetMode) {
            // The !! throws NullPointerException when the profile has no reset-and-restart
            // configuration.
            ResetMode.RESET -> resetAndRestartConfiguration!!.resetConfigurationParameter
            ResetMode.RESTART -> resetAndRestartConfiguration!!.restartDeviceParameter
        }
        // Only the first output property of the parameter is written. An empty list throws
        // NoSuchElementException and a null parameter throws NullPointerException.
        val dp = param!!.outputDeviceProperties.map { it.name }.first()
        // No !! is needed here because the earlier !! smart-casts the local value to non-null.
        val value = when (activityHost.resetMode) {
            ResetMode.RESET -> resetAndRestartConfiguration.resetConfigurationValue
            ResetMode.RESTART -> resetAndRestartConfiguration.restartDeviceValue
        }
        // The cast throws ClassCastException for a non-Int value; for example an Int 1 becomes
        // BigDecimal 1 written under the first output property's name.
        activityHost.deviceConfiguration.setProperty(
            dp,
            BigDecimal(value as Int),
            ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED
        )
    }

    override fun setRestartPending(restart: Boolean) {
        restartPending = restart
    }

    /**
     * Only RESTART_IN_PROGRESS is supported, the state that the success callback switches to.
     */
    override fun isStateSupported(state: ActivityState): Boolean {
        return state == ResetState.RESTART_IN_PROGRESS
    }

    override fun getResetMode(): ResetMode {
        return activityHost.resetMode
    }

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    /**
     * Lowercases the enum name, so RESTART gives "restart" and RESET gives "reset".
     */
    override val screenPath: String
        get() = getResetMode().name.lowercase()

    override fun showRebootWarning(visible: Boolean) {
        activityHost.uiHandler.setWarningVisible(
            visible,
            R.string.reboot_device_warning_message
        )
    }

    /**
     * writeResetConfiguration runs first so the dirty-property filter built next includes the
     * property it just set.
     */
    override fun write() {
        writeResetConfiguration()
        val tmpConfig = activityHost.deviceConfiguration
        val propertyFilter = DevicePropertyFilter.Factory.getDirtyPropertyFilter(tmpConfig)

        // The !! means a null filter from the factory throws here, before the write
        // starts.
        cyclicConfigurationUpdater.writeAsync(
            tmpConfig,
            propertyFilter!!,
            writeCallback,
            CloudEventLoggingSettings.fromContext(createLogValue())
        )
    }

    override fun showRebootInProgress(visible: Boolean) {
        activityHost.uiHandler.setSectionVisible(R.layout.reboot_in_progress, visible)
    }

    /**
     * Lets tests call onSuccess or onFailure directly without running a real write.
     */
    fun getWriteCallbackForUiTest(): CyclicConfigurationUpdater.UpdateCallback {
        return writeCallback
    }

    override fun showResetWarning(visible: Boolean) {
        activityHost.uiHandler.setWarningVisible(
            visible,
            R.string.reset_configuration_warning_message_html
        )
    }

    override fun isRestartPending(): Boolean {
        return restartPending
    }

}
