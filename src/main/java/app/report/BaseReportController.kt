package app.report

import app.connection.CloudEventLoggingSettings
import app.mid.MidAuthorization
import app.mid.MidBaseActivity
import app.midcontrol.ZalveNixPresenter
import app.mid.MidModel
import app.mid.midAuthorization
import app.scripting.CloudUserMetadata
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import com.squareup.otto.Bus
import statecontrol.BaseDeviceActivity
import statecontrol.ControllerState

/**
 * Base of the MID report's controller (app.zalvenix.ZalveNixController): the MID permission check,
 * the user the report is made for, the screen's MID model, the event log of the workflow and the
 * step profiles.
 */
abstract class BaseReportController(
    override val screenPath: String,
    open val activity: MidBaseActivity,
    private val networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: ReportService,
    bus: Bus,
    private val javascriptUserMetadata: CloudUserMetadata,
    private val logEventHandler: AssistantEventLogEventHandler
) : AssistantController(activity, networkStateListener, cloudConnector), ZalveNixPresenter {

    /**
     * The user signed in when the permission was checked: the report is made for them, and a
     * report generated after another user signed in fails as the wrong user's.
     */
    var cloudUser: CloudUser? = null

    /** The screen the controller drives, as its MID base. */
    abstract fun asHost(): MidBaseActivity

    /** Whether the report's profile has a parameter the device shows. */
    abstract fun hasPropertyMatches(): Boolean

    /** The states in which loading the report's PDF failed. */
    abstract fun isLoadErrorState(state: CalibrationStatus): Boolean

    override val activityHost: BaseDeviceActivity
        get() = asHost()

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    override val midModel: MidModel
        get() = asHost().midModel

    /** The logging context of the report requests: the workflow's path and state. */
    val requestCallback: CloudEventLoggingSettings.LoggingContext
        get() = createLogValue()

    /** Leaving at an error logs the workflow's outcome (a failure). */
    override fun isStateSupported(state: CalibrationStatus): Boolean = state.isError || isLoadErrorState(state)

    override fun doCheck(): Boolean {
        cloudUser = cloudConnector.getLoggedInUser()
        return cloudUser != null
    }

    override fun resolveAfterCheck(stateAfterSuccessfullyCheck: ControllerState<*>?): MidAuthorization =
        midAuthorization(javascriptUserMetadata, networkStateListener)

    override fun onExitRequested() {
        cancelRequest()
    }

    override fun setMessageVisible(visible: Boolean, message: Int?) {
        setNoConnectionVisible(visible, message)
    }

    /** The report is made (loaded) or left to be generated later: the workflow ends as a success. */
    fun onReportScheduled() {
        eventLogHandler.logOutcome(true, asHost().deviceConfiguration, createLogValue())
    }

    /** Proceeding after a failed generation leaves the report to be generated later. */
    override fun proceedAfterError() {
        scheduleReport()
    }

    /** The error view of the upload step is the screen's report error message. */
    override fun showErrorState(visible: Boolean, messageResId: Int?) {
        setReportErrorVisible(visible, messageResId)
    }

    /** A profile of the device's full UI profile holding only the given sections. */
    fun buildUiProfile(sections: List<Section>): UiProfile = createCustomUiConfigurationFor(sections, midModel.getUiProfile())
}
