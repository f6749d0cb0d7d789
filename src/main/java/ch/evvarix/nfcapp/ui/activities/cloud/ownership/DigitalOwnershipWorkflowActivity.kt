/*
 * Runs the digital-ownership workflow screen. onCreate injects dependencies, registers with the
 * event bus, and starts a StateHandler on the controller at OwnershipState.INITIAL_LOG_IN.
 * initStateViews maps transmit, ownership and error states to message, progress or error screens.
 * setupConfigurations binds ownership states to titles and buttons whose callbacks move the
 * StateHandler on, finish with a result, or hand over to a device workflow. In NO_CONNECTION,
 * shouldShowContinueButton decides whether the continue button appears, possibly by running a
 * configured JavaScript expression against the edited configuration.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.ownership

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.MessageStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitState
import app.deviceownership.ErrorState
import app.deviceownership.OwnershipState
import app.scripting.JavaScriptException
import app.scripting.JavaScriptExecutor
import app.scripting.PropertyValueResolver
import ch.ergon.android.util.LogManager.TagLogger as Logger
import ownership.DigitalOwnershipController
import workflow.WorkflowEditor
import com.squareup.otto.Bus as EventBus
import statecontrol.BaseDeviceActivity
import statecontrol.StateHandler
import dagger.android.AndroidInjection
import javax.inject.Inject

class DigitalOwnershipWorkflowActivity : BaseDeviceActivity() {

    @Inject
    lateinit var digitalOwnershipWorkflowController: DigitalOwnershipController

    @Inject
    lateinit var javaScriptExecutor: JavaScriptExecutor

    @Inject
    lateinit var javaScriptInputMapPreparation: PropertyValueResolver

    @Inject
    lateinit var bus: EventBus

    /**
     * Returns true in every case, with no dependence on state or configuration.
     */
    override fun mustSendUpdateConfig() = true

    /**
     * This is a getter, so titleResId is read when the property is accessed. A plain initializer
     * would run before the declaration below and would see 0.
     */
    override val titleRes get() = titleResId
    private val titleResId = R.string.device_owner_management_workflow_title

    /**
     * Delegates to the injected lateinit field, so controller is usable only after injection in
     * onCreate.
     */
    override val controller get() = digitalOwnershipWorkflowController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate so the lateinit fields are already set if the base
        // class touches them during its own onCreate.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)
        // Paired with bus.unregister in onDestroy, so this activity only receives bus events
        // between those two callbacks.
        bus.register(this)
        configurationUi.setExpertMode(true)

        setAppBarVisibility(View.VISIBLE)
        // The handler must be assigned before changeState below and before any button callback
        // that uses stateHandler.
        stateHandler = StateHandler(controller)
        // Every run of the screen begins at the login step, whatever state the controller held
        // before.
        stateHandler.changeState(OwnershipState.INITIAL_LOG_IN)
        // INVISIBLE hides the header but keeps its layout space, unlike GONE.
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, so the back button matches whether the controller is showing
        // progress when the user returns.
        uiHandler.updateBackButtonForConnection(controller.isProgressShown())
    }

    override fun initStateViews() {
        // Per-mode setters take two resources, one for each mode. Here the ready screen gets a
        // scan animation in one mode and a converter-placement animation in the other.
        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder()
                .setTitles(titleResId, R.string.empty)
                .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState(),
        )

        defineMessageState(
            OwnershipState.RE_SCAN_DEVICE,
            ProgressStateBuilder()
                .setTitles(titleResId, R.string.scan_progress_title)
                .setMessagesForMode(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                .buildState(),
        )

        defineMessageState(
            TransmitState.ERROR_TRY_AGAIN,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.communication_error_title)
                .setMessagesForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .buildState(),
        )

        defineMessageState(
            TransmitState.ERROR_POWER_ON,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.mid_activation_error_wrongPowerState_message)
                .setMessage(R.string.scan_error_message_power_on)
                .buildState(),
        )

        // The unsupported-device message is formatted with the app's name as its single argument.
        defineMessageState(
            TransmitState.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState(),
        )

        // Both modes use the same message. Its two format slots are filled with literal "?"
        // strings, so no real type values are shown.
        defineMessageState(
            TransmitState.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.transmit_error_wrongType_title)
                .setMessagesForMode(
                    R.string.mid_activation_error_wrongType_message,
                    R.string.mid_activation_error_wrongType_message,
                )
                .setFormatArgs(arrayOf("?", "?"))
                .buildState(),
        )

        // One literal "?" fills the single format argument of the wrong-device message in both
        // modes.
        defineMessageState(
            TransmitState.ERROR_WRONG_DEVICE,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.transmit_error_wrongDevice_title)
                .setMessagesForMode(
                    R.string.mid_activation_error_wrongDevice_message,
                    R.string.mid_activation_error_wrongDevice_message,
                )
                .setFormatArgs(arrayOf("?"))
                .buildState(),
        )

        defineMessageState(
            TransmitState.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.mid_activation_error_wrongPowerState_message)
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState(),
        )

        defineMessageState(
            TransmitState.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .buildState(),
        )

        defineMessageState(
            TransmitState.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .buildState(),
        )

        stateUi.setDisplayOptions(false, false)

        // The waiting message takes one format argument, supplied here as a literal "?".
        defineMessageState(
            TransmitState.CONVERTER_OFF,
            MessageStateBuilder()
                .setTitles(titleResId, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(R.drawable.converter_switch_on_animation)
                .buildState(),
        )

        defineMessageState(
            TransmitState.CONVERTER_POWER_SAVING,
            MessageStateBuilder()
                .setTitles(titleResId, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .buildState(),
        )
        // This must run after the CONVERTER_POWER_SAVING definition above, or the lookup finds
        // nothing. The safe call means the restart button is silently skipped if no definition
        // exists. Tapping it returns the screen to TransmitState.READY.
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)?.setImageButton(
            R.drawable.ic_restart_nfc,
            0,
            { updateState(TransmitState.READY) },
            ContextCompat.getColor(this, R.color.graphics_primary),
        )

        defineMessageState(
            TransmitState.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitles(titleResId, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .buildState(),
        )

        defineMessageState(
            ErrorState.CLAIMING_PROTECTION_ACTIVE,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.device_owner_management_claiming_protection_active_title)
                .setMessage(R.string.device_owner_management_claiming_protection_active)
                .buildState(),
        )

        defineMessageState(
            ErrorState.SPECIFIED_USER_DOES_NOT_EXIST,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.device_owner_management_specified_user_unknown_title)
                .setMessage(R.string.device_owner_management_specified_user_unknown)
                .buildState(),
        )

        defineMessageState(
            ErrorState.NEW_OWNER_MUST_BE_SPECIFIED,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.device_owner_management_specified_user_unknown_title)
                .setMessage(R.string.device_owner_management_new_owner_not_specified)
                .buildState(),
        )

        // The message is the empty string resource, so these last two error screens show only
        // their title text.
        defineMessageState(
            ErrorState.ERROR_ON_DEVICE_TRANSFER,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.device_owner_management_error_on_device_transfer_title)
                .setMessage(R.string.empty)
                .buildState(),
        )

        defineMessageState(
            ErrorState.ERROR_CLOUD_UNDER_MAINTENANCE,
            ErrorStateBuilder()
                .setTitles(titleResId, R.string.error_cloud_not_available)
                .setMessage(R.string.empty)
                .buildState(),
        )
    }

    override fun setupConfigurations() {
        // Both navigation buttons are hidden at login, so the user cannot leave this step through
        // them.
        bindConfigurationState(
            OwnershipState.INITIAL_LOG_IN,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.device_owner_management_authorize_subtitle)
                .setBackVisibility { false }
                .setContinueVisibility { false }
                .build(),
        )
        bindConfigurationState(
            OwnershipState.SHOW_CLOUD_OVERVIEW,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.device_owner_management_workflow_subtitle)
                .setBackVisibility { false }
                .setContinueVisibility { false }
                .build(),
        )

        bindConfigurationState(
            OwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) {
                    // Confirming the warning moves to DEVICE_TRANSFER_IN_PROGRESS, which hides
                    // both buttons while the transfer runs.
                    stateHandler.changeState(OwnershipState.DEVICE_TRANSFER_IN_PROGRESS)
                }
                .build(),
        )

        bindConfigurationState(
            OwnershipState.DEVICE_TRANSFER_IN_PROGRESS,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.device_owner_management_owner_change_in_progress)
                .setBackVisibility { false }
                .setContinueVisibility { false }
                .build(),
        )

        bindConfigurationState(
            OwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) {
                    // Once the transfer has been initiated, OK closes the screen through
                    // finishWithResult.
                    finishWithResult()
                }
                .build(),
        )

        bindConfigurationState(
            OwnershipState.OWNER_CHANGE_SUCCESSFUL,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.empty)
                .setContinueButton(R.string.device_owner_management_button_ok) {
                    // A successful owner change is also ended with finishWithResult.
                    finishWithResult()
                }
                .build(),
        )

        bindConfigurationState(
            OwnershipState.NO_CONNECTION,
            StateDefinitionBuilder(resources)
                .setTitles(titleResId, R.string.empty)
                .setBackButton(R.string.mid_report_button_retry) {
                    // Retry restarts the whole flow at INITIAL_LOG_IN rather than repeating the
                    // failed step.
                    stateHandler.changeState(OwnershipState.INITIAL_LOG_IN)
                }
                .setContinueVisibility { shouldShowContinueButton() }
                .setContinueButton(R.string.workflow_continue_button_text) {
                    // The finally block resets the controller and closes this screen even if
                    // opening the workflow throws. The exception still propagates after that
                    // cleanup.
                    try {
                        val digitalOwnershipViaDeviceWorkflowName = fullUiProfile.digitalOwnershipWorkflowConfiguration.digitalOwnershipViaDeviceWorkflowName
                        // The !! relies on the button being visible only when
                        // shouldShowContinueButton found a non-null workflow name. A null here
                        // would raise a NullPointerException, after which the finally cleanup
                        // still runs.
                        WorkflowEditor.edit(
                            this,
                            deviceConfiguration,
                            digitalOwnershipViaDeviceWorkflowName!!,
                        )
                    } finally {
                        controller.reset()
                        finish()
                    }
                }
                .build(),
        )
    }

    /**
     * The continue button is shown only if a device workflow is configured; an optional
     * JavaScript function evaluated on the edited configuration can hide it.
     */
    fun shouldShowContinueButton(): Boolean {
        val digitalOwnershipWorkflowConfiguration = fullUiProfile.digitalOwnershipWorkflowConfiguration

        val digitalOwnershipViaDeviceWorkflowName = digitalOwnershipWorkflowConfiguration?.digitalOwnershipViaDeviceWorkflowName
        val isVisibleJavaScript = digitalOwnershipWorkflowConfiguration?.isContinueButtonVisible

        // Worked cases: name null gives false whatever the script says; name set with no script
        // gives true; both set gives the script's result, or false if it fails.
        if (digitalOwnershipViaDeviceWorkflowName == null) {
            return false
        } else if (isVisibleJavaScript == null) {
            return true
        }

        try {
            val configurationEditor = configurationUi.configurationEditor
            val profileProperties = configurationEditor.profile.properties
            // The script's variables come from the profile's properties, collapsed into a set,
            // resolved against the configuration as currently edited.
            val inputMap: Map<String, Any?> = javaScriptInputMapPreparation.buildDefaultPropertyMap(profileProperties.toSet(), configurationEditor.editedConfiguration)
            // Requesting the boxed java.lang.Boolean lets a null result surface. That null is
            // turned into a JavaScriptException carrying the input map, so the log shows what the
            // script received.
            return javaScriptExecutor.execute(inputMap, digitalOwnershipWorkflowConfiguration.isContinueButtonVisible!!, Boolean::class.javaObjectType)
                ?: throw JavaScriptException(
                    String.format("JavaScript function returned null (expected true/false), injected variables: %s", inputMap),
                )
        } catch (e: JavaScriptException) {
            // Only JavaScriptException is caught here, and it falls through to the false below.
            // Any other exception type propagates to the caller.
            logger.reportException(e, "Cannot execute visibility of Continue Button.")
        }

        // Reached only after a caught script failure, so an error hides the continue button.
        return false
    }

    companion object {

        /**
         * A single logger is shared by all instances of this activity.
         */
        private val logger = Logger(DigitalOwnershipWorkflowActivity::class.java)
    }
}
