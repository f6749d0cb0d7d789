package presenter

import app.mid.MidAuthorization
import app.mid.MidBaseActivity
import app.mid.MidModel
import app.mid.midAuthorization
import app.scripting.CloudUserMetadata
import app.ui.assistant.AssistantController
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import com.squareup.otto.Bus
import contract.ActivationContract
import statecontrol.BaseDeviceActivity
import statecontrol.ControllerState

/**
 * Base of the MID activation's controller (quatador.QuataDorPresenter): the MID permission
 * check, the screen's MID model, the event log of the workflow and the step profiles.
 */
abstract class BaseActivationPresenter(
    override val screenPath: String,
    open val activity: MidBaseActivity,
    private val networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: ReportService,
    bus: Bus,
    private val javascriptUserMetadata: CloudUserMetadata,
    private val logEventHandler: AssistantEventLogEventHandler
) : AssistantController(activity, networkStateListener, cloudConnector), ActivationContract {

    /** The screen the presenter drives, as its MID base. */
    abstract fun getState(): MidBaseActivity

    override val activityHost: BaseDeviceActivity
        get() = getState()

    override val eventLogHandler: AssistantEventLogEventHandler
        get() = logEventHandler

    override val midModel: MidModel
        get() = getState().midModel

    /** The logging context of the device reads and writes: the workflow's path and state. */
    val schedulingContext: LogPathValue
        get() = createLogValue()

    /**
     * A state shown even when the screen was left in between may be skipped; errors never are.
     */
    open fun isSkippableState(state: CalibrationStatus): Boolean = !state.isError

    /** The states that end the activation with a result. */
    abstract fun isResultState(state: CalibrationStatus): Boolean

    /** Leaving at a result logs the workflow's outcome. */
    override fun isStateSupported(state: CalibrationStatus): Boolean = isResultState(state)

    /** Set once the user accepted the terms and asked for the write; kept for the rest of the screen. */
    private var writeRequested = false

    override fun getUiProfile(): UiProfile = midModel.getUiProfile()

    override fun isTermsAccepted(): Boolean = writeRequested

    override fun setWriteRequested(requested: Boolean) {
        writeRequested = requested
    }

    override fun doCheck(): Boolean = cloudConnector.isConnected()

    override fun resolveAfterCheck(stateAfterSuccessfullyCheck: ControllerState<*>?): MidAuthorization =
        midAuthorization(javascriptUserMetadata, networkStateListener)

    override fun onExitRequested() {
        setMessageVisible(false)
    }

    override fun setMessageVisible(visible: Boolean, message: Int?) {
        setNoConnectionVisible(visible, message)
    }

    /** A profile of the device's full UI profile holding only the given sections. */
    fun buildUiProfile(sections: List<Section>): UiProfile = createCustomUiConfigurationFor(sections, getState().fullUiProfile)
}
