/*
 * Runs one configurable workflow, picked by the "workflowName" intent extra. The matching entry of
 * the full UI profile supplies the title and the ordered steps, which become state entries.
 * initStateViews defines fixed message, error and progress screens once, while setupConfigurations
 * adds a screen for each CONFIGURATION or WRITE step. A StateHandler driven by the injected
 * controller moves between these screens. It starts at the first step unless the workflow expects
 * a powered device that is not yet configured. The activity is registered on the event bus from
 * creation until destruction.
 */
package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.ui.activities.ConfigurationResultHandler
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitState
import controllers.ConfigurableWorkflowController
import dagger.android.AndroidInjection
import com.squareup.otto.Bus
import javax.inject.Inject
import states.StateEntry
import states.StateId
import states.createStates
import statecontrol.BaseDeviceActivity
import statecontrol.StateHandler

class ConfigurableWorkflowActivity : BaseDeviceActivity() {

    @Inject
    lateinit var configurableWorkflowController: ConfigurableWorkflowController

    @Inject
    lateinit var bus: Bus

    /**
     * Set in onCreate from the profile entry whose name equals the intent extra; every screen
     * title is derived from its workflowTitle.
     */
    lateinit var workflowConfiguration: ConfigurableWorkflowConfiguration

    /**
     * Recomputed on each read from the current resources, so reading it before onCreate assigns
     * workflowConfiguration throws UninitializedPropertyAccessException.
     */
    private val translatedTitle: String
        get() = workflowConfiguration.workflowTitle.getTranslation(resources)

    /**
     * State entries in step order; index 0 is the entry screen, and setupConfigurations walks the
     * whole list to give each step its screen.
     */
    lateinit var states: List<StateEntry>

    /**
     * Click target of the restart image button on the power-saving screen; it resets the flow to
     * READY, the scan-ready message state.
     */
    private fun onRestartClick(@Suppress("UNUSED_PARAMETER") view: View) {
        resetAndSetState(TransmitState.READY)
    }

    /**
     * Left empty because no single resource fits; each screen instead carries translatedTitle as
     * its title.
     */
    override val titleRes: Int = R.string.empty

    override fun mustSendUpdateConfig(): Boolean = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After the base class has seen the result, it is passed with this activity and its
        // configurationUi to the shared configuration result handler.
        ConfigurationResultHandler.handleConfigEditResult(this, configurationUi, requestCode, resultCode, data)
    }

    /**
     * Injection, the device configuration, workflowConfiguration and states are all set before
     * super.onCreate. translatedTitle, initStateViews and setupConfigurations read these lateinit
     * values, so the order must hold if the base class builds views during its own creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        loadDeviceConfiguration()

        val workflowName = intent.getStringExtra("workflowName")
        // first throws NoSuchElementException when no workflow name equals the extra, so a missing
        // or unknown name ends onCreate with that exception.
        workflowConfiguration = fullUiProfile.configurableWorkflows.first { it.name == workflowName }

        // Built before super.onCreate because both setupConfigurations and the choice of the first
        // state below read this list.
        states = workflowConfiguration.steps.createStates()

        super.onCreate(savedInstanceState)

        // Registered after the base creation and paired with unregister in onDestroy, so the bus
        // keeps no reference to a destroyed activity.
        bus.register(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        configurationUi.showMessage(0)

        // Built after super.onCreate and before the first changeState below, which needs it.
        stateHandler = StateHandler(configurableWorkflowController)

        // A workflow that expects a powered device, opened while the device is not configured,
        // starts on the not-powered error screen; otherwise the first step shows. states[0] throws
        // IndexOutOfBoundsException for a workflow with no steps.
        if (workflowConfiguration.isExpectingPoweredDevice() && !isDeviceConfigured()) {
            stateHandler.changeState(StateId.ERROR_INITIAL_CONFIGURATION_NOT_POWERED)
        } else {
            stateHandler.changeState(states[0])
        }

    }

    /**
     * Returns the injected instance, so the continue buttons built in setupConfigurations call
     * selectStep on the same controller the StateHandler was created with.
     */
    override val controller: ConfigurableWorkflowController
        get() = configurableWorkflowController

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }


    /**
     * All screens share translatedTitle as their title, and only the subtitle and message vary.
     * Where setMessagesForMode gets the same resource twice, the text is the same whichever mode
     * applies.
     */
    override fun initStateViews() {
        defineMessageState(TransmitState.READY, MessageStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.empty)
                .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState())

        defineMessageState(TransmitState.ERROR_TRY_AGAIN, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.communication_error_title)
                .setMessagesForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .buildState())

        defineMessageState(TransmitState.ERROR_POWER_ON, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.transmit_error_wrongPowerState_message)
                .setMessage(R.string.scan_error_message_power_on)
                .buildState())

        defineMessageState(TransmitState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState())

        defineMessageState(TransmitState.ERROR_WRONG_TYPE, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.transmit_error_wrongType_title)
                .setMessagesForMode(R.string.transmit_error_wrongType_message, R.string.transmit_error_wrongType_message)
                .setFormatArgs(arrayOf("?", "?"))
                .buildState())

        defineMessageState(TransmitState.ERROR_WRONG_DEVICE, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.transmit_error_wrongDevice_title)
                .setMessagesForMode(R.string.transmit_error_wrongDevice_message, R.string.transmit_error_wrongDevice_message)
                .setFormatArgs(arrayOf("?"))
                .buildState())

        defineMessageState(TransmitState.ERROR_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.transmit_error_wrongPowerState_message)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState())

        // Keyed by StateId rather than TransmitState, because onCreate switches to this id
        // directly when a powered device is expected but the device is not configured.
        defineMessageState(StateId.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.configurable_workflow_configuration_not_powered_message)
                .buildState())

        defineMessageState(TransmitState.ERROR_UNSUPPORTED_TAG, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .buildState())

        defineMessageState(TransmitState.ERROR_EEPROM_UNINITIALIZED, ErrorStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .buildState())

        defineMessageState(TransmitState.CONVERTER_OFF, MessageStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(R.drawable.converter_switch_on_animation)
                .buildState())

        defineMessageState(TransmitState.CONVERTER_POWER_SAVING, MessageStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .buildState())
        // button to restart the NFC scan from the power saving screen
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)
                ?.setImageButton(R.drawable.ic_restart_nfc, 0, this::onRestartClick,
                        ContextCompat.getColor(this, R.color.graphics_primary))

        // Shown while a converter firmware update runs; it uses the progress builder, not an error
        // or message builder.
        defineMessageState(TransmitState.CONVERTER_UPDATE, ProgressStateBuilder()
                .setTitleAndSubTitleResource(translatedTitle, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .buildState())

        stateUi.setDisplayOptions(false, false)
    }

    /**
     * Only CONFIGURATION and WRITE steps get a screen here, and any other step type is skipped.
     * For example, steps [CONFIGURATION, WRITE] yield a form screen whose continue button hands
     * its entry to controller.selectStep, followed by a highlighted progress screen.
     */
    override fun setupConfigurations() {
        for (entry in states) {
            when (entry.config.type) {
                ConfigurableWorkflowStepType.CONFIGURATION -> {
                    // The back button is hidden and continue is shown. The subtitle comes from the
                    // step's own config, while the title stays the workflow title.
                    bindConfigurationState(entry,
                            StateDefinitionBuilder(resources)
                                    .setTitles(workflowConfiguration.workflowTitle, entry.config.subtitle)
                                    .setBackVisibility { false }
                                    .setContinueVisibility { true }
                                    .configureButton(R.string.workflow_continue_button_text) {
                                        // The lambda captures this iteration's entry, so each
                                        // step's button selects its own step.
                                        controller.selectStep(entry)
                                    }
                                    .build())
                }
                ConfigurableWorkflowStepType.WRITE -> {
                    // Write steps reuse the transmit progress texts, chosen per mode, and are
                    // marked with highlight().
                    defineMessageState(entry, ProgressStateBuilder()
                            .setTitleAndSubTitleResource(translatedTitle, R.string.transmit_progress_title)
                            .setMessagesForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                            .highlight()
                            .buildState())
                }
                else -> {
                }
            }
        }

    }

    override fun onScreenCreated(savedInstanceState: Bundle?) {
        // Runs once the screen exists and loads configurations from the device configuration and a
        // freshly created UI profile, which relies on the lateinit values set in onCreate.
        loadConfigurations(deviceConfiguration, null, createUiProfile())
    }
}
