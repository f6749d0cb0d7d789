/*
 * Connects a device workflow to its hosting activity by carrying out each DeviceScreenController
 * callback as a call on activityHost, its uiHandler, the cloud connector or the network listener.
 * Subclasses provide the host, the screen path and the event log handler. Events for start,
 * configured, outcome and cloud errors go to that handler. Their log value is built live by
 * LogPathValue from screenPath and the current state.
 */
package app.ui.assistant

import android.net.Uri
import app.connection.CloudEventLoggingSettings
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import statecontrol.BaseDeviceActivity
import statecontrol.ControllerState
import statecontrol.DeviceScreenController

abstract class AssistantController(
    private val activity: BaseDeviceActivity,
    private var networkStateListener: CloudInitializer,
    val cloudConnector: CloudConnectorFactory
) : DeviceScreenController {

    override fun setSubtitle(stateAfterLogin: ControllerState<*>, subtitleId: Int) {
        // The state is saved before the login screen opens, so it is already set whenever the
        // launcher's result comes back.
        activityHost.stateAfterLogin = stateAfterLogin
        activityHost.activityResultLauncher.launch(
            CloudLoginActivity.createIntent(
                activityHost,
                activityHost.titleRes,
                subtitleId,
                activityHost.deviceConfiguration.appId,
            ),
        )
    }

    override fun setLoadingVisible(visible: Boolean) {
        activityHost.uiHandler.setUiProfileVisible(visible)
    }

    override fun clearMessages() {
        // Logs a configured event with the full path, which includes the state.
        eventLogHandler.logConfigured(activityHost.deviceConfiguration, createLogValue())
    }

    override fun createCustomUiConfigurationFor(
        sections: List<Section>,
        uiProfile: UiProfile?
    ): UiProfile {
        // When no profile is given, activityHost.fullUiProfile is used as the base. The result
        // keeps the base profile's device profile, strings, description, workflow configuration
        // and parameters. Its screens are replaced by a single MAIN-layout screen holding the
        // given sections in order. An empty list gives a screen with no sections.
        val uiProfileUpdated = uiProfile ?: activityHost.fullUiProfile
        val deviceProfile = uiProfileUpdated.deviceProfile
        val uiProfileBuilder = UiProfile.Builder(deviceProfile)
            .setStrings(uiProfileUpdated.strings)
        val screenBuilder = Screen.Builder().setLayout(Screen.ScreenLayout.MAIN)
        for (section in sections) {
            screenBuilder.addSection(section)
        }
        uiProfileBuilder.setDeviceDescription(uiProfileUpdated.deviceDescription)
        uiProfileBuilder.setSimpleCommissioningWorkflowConfiguration(uiProfileUpdated.simpleCommissioningWorkflowConfiguration)
        uiProfileBuilder.addParameters(uiProfileUpdated.parameters)

        uiProfileBuilder.addScreen(screenBuilder.build())
        return uiProfileBuilder.build()
    }

    override fun showMainScreen() {
        // This throws when the host has no current state. Otherwise success is whatever
        // isStateActive says, which by default means the state is not an error.
        val success = isStateActive(activityHost.currentState()!!)
        eventLogHandler.logOutcome(success, activityHost.deviceConfiguration, createLogValue())
    }

    override fun isBusy(): Boolean {
        // Busy is reported exactly while the cloud connector is connected.
        return cloudConnector.isConnected()
    }

    override fun startReadWriteProgressBar(writeDuration: Int) {
        activityHost.uiHandler.runWriteCommand(writeDuration)
    }

    override fun setInformationViewVisible(
        visible: Boolean,
        imageRes: Int?,
        imageUri: Uri?,
        msgRes: Int?,
        msg: String?,
        animated: Boolean,
        scaleOnSmallScreens: Boolean
    ) {
        activityHost.uiHandler.showWorkflowInformation(
            visible,
            imageRes,
            imageUri,
            msgRes,
            msg,
            animated,
            scaleOnSmallScreens
        )
    }

    fun createLogValue(): LogPathValue {
        return LogPathValue(this)
    }

    override fun isInformationShown(): Boolean {
        // Information is shown unless the cloud connection preference is suppressed.
        return activityHost.applicationPreferences.isCloudConnectionSuppressed
            .not()
    }

    override fun setReportErrorVisible(
        visible: Boolean,
        message: Int?,
        icon: Int,
        iconColor: Int?
    ) {
        activityHost.uiHandler.showErrorMessage(visible, message, icon, iconColor)
    }

    override fun setCloudRequestPendingViewVisible(visible: Boolean, resId: Int?) {
        activityHost.uiHandler.setSectionVisible(
            R.layout.managed_state_page_layout,
            visible
        )

        // The message is set only when the section becomes visible; hiding it leaves the last
        // message as it was.
        if (visible) {
            activityHost.uiHandler.setProgressMessage(resId)
        }
    }

    override fun clearState() {
        activityHost.refreshUi()
    }

    override fun interceptState(uiState: CalibrationStatus): CalibrationStatus? {
        // A navigable ControllerState is replaced by the host's initial state. Any other state
        // gives null.
        if (uiState is ControllerState<*> && uiState.isNavigable()) {
            return activityHost.resolveInitialState()
        }
        return null
    }

    override fun setNavigationVisible(visible: Boolean) {
        activityHost.uiHandler.setBottomBarVisible(visible)
    }

    override fun showState(state: CalibrationStatus) {
        activityHost.updateState(state)
    }

    override fun initialize() {
        val value = createLogValue()
        // The start event uses the short form, so it records only the screen path and no state.
        value.setShortPath(true)
        eventLogHandler.logStart(activityHost.deviceConfiguration, value)
    }

    override fun setNoConnectionVisible(
        visible: Boolean,
        message: Int?,
        icon: Int,
        iconColor: Int?
    ) {
        activityHost.uiHandler.showNoConnectionMessage(visible, message, icon, iconColor)
    }

    override fun reset() {
        activityHost.finish()
    }

    override fun isProgressShown(): Boolean {
        // Progress counts as shown only when the network listener reports that it is ready.
        return networkStateListener.isReady()
    }

    override fun isNoConnectionShown(): Boolean {
        return activityHost.isDeviceConfigured()
    }

    /**
     * Subclasses can override this to tighten what counts as a successful outcome in
     * showMainScreen.
     */
    protected open fun isStateActive(state: CalibrationStatus): Boolean {
        return !state.isError
    }

    /**
     * value is worked out again on each call, so a log entry gets the controller's screen path
     * and state at logging time, not when this object was made. For example, screen path "setup"
     * and state text "Idle" give "setup/Idle" in full form and "setup" in short form.
     */
    class LogPathValue(private val controller: AssistantController) :
        CloudEventLoggingSettings.LoggingContext {
        /**
         * The default is false, so values are in full path/state form unless setShortPath(true) is
         * called.
         */
        private var shortPath: Boolean = false

        override val value: String
            get() = if (shortPath) {
                controller.screenPath
            } else {
                controller.screenPath + "/" + controller.stateDescription;
            }

        fun setShortPath(value: Boolean) {
            shortPath = value
        }
    }

    override fun showCloudError(e: CloudException) {
        // Cloud errors are always logged under the CLOUD_UPLOAD event id, whatever operation
        // failed.
        eventLogHandler.logEventException(AssistantEventLogEntry.EventId.CLOUD_UPLOAD, e)
    }

    protected open val stateDescription: String
        get() {
            // If the host has no current state, this yields the text "null" rather than throwing.
            return activityHost.currentState()
                .toString()
        }

    protected abstract val eventLogHandler: AssistantEventLogEventHandler

    abstract val activityHost: BaseDeviceActivity
    protected abstract val screenPath: String

}
