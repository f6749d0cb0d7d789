/*
 * Runs the cloud reset of the current device for the reset screen and turns its outcome into a
 * screen state. startCloudDeviceReset cancels any earlier request and launches a coroutine in the
 * activity's lifecycle scope. That coroutine does the blocking work of runDeviceReset on the IO
 * dispatcher, then calls changeState with the state that matches the ResetResult. The job field is
 * shared by starting and cancelRequest, so only one reset coroutine is tracked at a time.
 */
package app.devicereset

import androidx.lifecycle.lifecycleScope
import app.devicereset.controller.CloudDeviceResetController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.cloud.devicereset.CloudDeviceResetActivity
import app.ui.assistant.AssistantController
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CloudDeviceResetControllerImpl(
    private val activity: CloudDeviceResetActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val cloudRequestExecutor: ReportService,
    override val eventLogHandler: AssistantEventLogEventHandler
) : AssistantController(activity, networkStateListener, cloudConnector), CloudDeviceResetController {

    override val activityHost: CloudDeviceResetActivity
        get() = activity

    override val screenPath: String
        get() = flowName

    override fun setWarningVisible(visible: Boolean) {
        activityHost.uiHandler.setWarningVisible(visible, R.string.cloud_device_reset_warning_message_html)
    }

    /**
     * Returns false for the warning and in-progress states and true for any other status.
     */
    override fun isStateSupported(state: CalibrationStatus): Boolean =
        !(state == CloudDeviceResetState.CLOUD_DEVICE_RESET_WARNING ||
                state == CloudDeviceResetState.CLOUD_DEVICE_RESET_IN_PROGRESS)

    /**
     * Cancelling a null job does nothing, so both startCloudDeviceReset and the in-progress
     * state's leave handler can call this freely.
     */
    override fun cancelRequest() {
        job?.cancel()
        job = null
    }

    override fun startCloudDeviceReset() {
        cancelRequest()
        job = activityHost.lifecycleScope.launch {
            // withContext hands back the ResetResult from the IO thread, and the when covers every
            // enum value; for example, NOT_AUTHORIZED becomes ERROR_HAS_NO_ROLE.
            when (withContext(Dispatchers.IO) { runDeviceReset() }) {
                ResetResult.SUCCESS -> activityHost.changeState(CloudDeviceResetState.CLOUD_DEVICE_RESET_SUCCESSFUL)
                ResetResult.NOT_AUTHORIZED -> activityHost.changeState(CloudDeviceResetState.ERROR_HAS_NO_ROLE)
                ResetResult.CLOUD_UNAVAILABLE -> activityHost.changeState(CloudDeviceResetState.ERROR_CLOUD_UNDER_MAINTENANCE)
                ResetResult.ERROR_NETWORK -> activityHost.changeState(CloudDeviceResetState.ERROR_NETWORK_UNAVAILABLE)
                ResetResult.ERROR -> activityHost.changeState(CloudDeviceResetState.ERROR_ON_RESET_DEVICE)
            }
        }
    }

    /**
     * Both guards must pass before the cloud is contacted; a false isProgressShown or a false
     * controller.isInformationShown each yields ERROR_NETWORK.
     */
    private fun runDeviceReset(): ResetResult {
        if (!isProgressShown()) {
            return ResetResult.ERROR_NETWORK
        }
        if (activityHost.controller.isInformationShown()) {
            return resetDevice()
        }
        return ResetResult.ERROR_NETWORK
    }

    private fun resetDevice(): ResetResult {
        val configuration = activityHost.deviceConfiguration
        val device =
            try {
                CloudDevice(configuration)
            } catch (e: CloudException) {
                return ResetResult.ERROR
            }
        val appId = configuration.appId
        return try {
            cloudConnector.resetDevice(device, appId)
            ResetResult.SUCCESS
        } catch (e: CloudException) {
            // Only the status code is used: 403 gives NOT_AUTHORIZED, 503 gives CLOUD_UNAVAILABLE,
            // and any other code, such as 500, gives ERROR.
            when (e.statusCode) {
                HttpURLConnection.HTTP_FORBIDDEN -> ResetResult.NOT_AUTHORIZED
                HttpURLConnection.HTTP_UNAVAILABLE -> ResetResult.CLOUD_UNAVAILABLE
                else -> ResetResult.ERROR
            }
        }
    }

    /**
     * This is set by startCloudDeviceReset and cleared only by cancelRequest, not when the
     * coroutine completes.
     */
    private var job: Job? = null
    enum class ResetResult {
        SUCCESS,
        ERROR,
        ERROR_NETWORK,
        CLOUD_UNAVAILABLE,
        NOT_AUTHORIZED
    }

    companion object {
        private const val flowName = "cloudDeviceReset"
    }
}
