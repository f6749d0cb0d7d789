/*
 * Runs the simple commissioning screen as a set of states on top of BaseDeviceActivity. onCreate
 * injects dependencies and calls the base setup. It then hands the loaded UI profile to the
 * configuration UI, creates a StateHandler over the injected controller and enters the
 * configuration state. setupStates registers the message, progress and error screens for transmit
 * and commissioning states. setupConfigurations binds three configuration screens: configure,
 * review and success. Their buttons move the StateHandler along the path configure, review,
 * WRITING, and from success back to review, asking the controller whether each button is enabled.
 */
package ch.evvarix.nfcapp.ui.activities.simplecommissioning

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.annotations.MethodProperty
import ch.evvarix.nfcapp.R.color
import ch.evvarix.nfcapp.R.drawable
import ch.evvarix.nfcapp.R.string
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.impl.SimpleCommissioningControllerImpl
import commissioning.selection.CommissioningState
import dagger.android.AndroidInjection
import eventbus.ValueChangeEvent
import statecontrol.BaseDeviceActivity
import statecontrol.DeviceScreenController
import statecontrol.StateHandler

/** Activity for simple commissioning screen. */
class SimpleCommissioningActivity: BaseDeviceActivity() {

    private val titleResId = string.simple_commissioning_screen_title
    /**
     * Assigned by AndroidInjection in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var simpleCommissioningController: SimpleCommissioningControllerImpl

    /**
     * Exposes the injected controller to the base class under its generic controller type.
     */
    override val controller: DeviceScreenController
        get() = simpleCommissioningController

    /**
     * Fixed at false for this screen.
     */
    override fun mustSendUpdateConfig() = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Injection runs before any other line so the lateinit controller is assigned before it
        // can be read.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Uses fullUiProfile, which super.onCreate loads, so this stays after it.
        configurationUi.setUiProfile(fullUiProfile)

        setAppBarVisibility(0)

        // stateHandler must be set here, because the button lambdas in setupConfigurations call it
        // when tapped.
        stateHandler = StateHandler(simpleCommissioningController)
        stateHandler.changeState(CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION)
    }

    /** Refreshes the configuration UI on any property change. */
    @Suppress("unused", "UNUSED_PARAMETER")
    @MethodProperty(propertyName = "*")
    fun onValueChanged(change: ValueChangeEvent<*>) {
        configurationUi.refresh()
    }

    override val titleRes: Int
        get() = titleResId

    /**
     * The View argument is ignored; the signature only matches the click handler given to the
     * power-saving image button.
     */
    @Suppress("UNUSED_PARAMETER")
    private fun returnToReady(view: View) {
        // Leaves the power-saving screen by resetting and going back to READY.
        resetAndSetState(TransmitState.READY)
    }

    override fun setupStates() {
        // READY uses empty subtitle and message strings, with a separate icon for each of the two
        // modes passed to setIconForMode.
        defineMessageState(
            state = TransmitState.READY,
            definition = MessageStateBuilder().setTitles(titleRes, string.empty)
                .setMessagesForMode(string.empty, string.empty)
                .setIconForMode(drawable.nfc_scan_animation, drawable.converter_placement_animation)
                .buildState()
        )
        // The review screen's write button enters this highlighted progress state.
        defineMessageState(
            state = CommissioningState.WRITING,
            definition = ProgressStateBuilder().setTitles(
                titleRes,
                string.transmit_progress_title
            ).setMessagesForMode(
                string.transmit_progress_message,
                string.transmit_progress_message_converter
            ).highlight().buildState()
        )
        defineMessageState(
            state = TransmitState.ERROR_TRY_AGAIN,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.communication_error_title)
                .setMessagesForMode(
                    string.scan_error_message_try_again,
                    string.scan_error_message_try_again_converter
                )
                .buildState()
        )
        defineMessageState(
            state = TransmitState.ERROR_POWER_ON,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.communication_error_title)
                .setMessage(string.scan_error_message_power_on)
                .buildState()
        )
        defineMessageState(
            state = TransmitState.ERROR_WRONG_POWER_STATE,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.simple_commissioning_wrong_power_state_title)
                .setMessage(string.transmit_error_wrongPowerState_message)
                .buildState()
        )
        // Both format arguments of the message are filled with a literal question mark.
        defineMessageState(
            state = TransmitState.ERROR_WRONG_TYPE,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.transmit_error_wrongType_title)
                .setMessage(string.simple_commissioning_error_wrongType_message)
                .setFormatArgs(arrayOf("?", "?"))
                .buildState()
        )
        // Shares its message with ERROR_WRONG_DEVICE; the two screens differ only in their titles.
        defineMessageState(
            state = TransmitState.ERROR_PROFILE_MISMATCH,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.transmit_error_wrongType_title)
                .setMessage(string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .buildState()
        )
        defineMessageState(
            state = TransmitState.ERROR_WRONG_DEVICE,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.transmit_error_wrongDevice_title)
                .setMessage(string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .buildState()
        )
        defineMessageState(
            state = TransmitState.ERROR_UNSUPPORTED_TAG,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.communication_error_title)
                .setMessage(string.scan_error_message_unsupported_tag)
                .buildState()
        )
        // Uses the empty string as subtitle, so only the main title and the message carry text.
        defineMessageState(
            state = TransmitState.ERROR_EEPROM_UNINITIALIZED,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.empty)
                .setMessage(string.scan_error_message_eeprom_uninitialized)
                .buildState()
        )
        // The waiting message gets a single question mark as its format argument.
        defineMessageState(
            state = TransmitState.CONVERTER_OFF,
            definition = MessageStateBuilder()
                .setTitles(titleRes, string.start_view_title_waiting)
                .setMessage(string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(drawable.converter_switch_on_animation)
                .buildState()
        )

        val powerSavingState = TransmitState.CONVERTER_POWER_SAVING
        defineMessageState(
            state = powerSavingState,
            definition = MessageStateBuilder()
                .setTitles(titleRes, string.power_saving_title)
                .setMessage(string.power_saving_msg)
                .setIcon(drawable.converter_power_saving_animation)
                .buildState()
        )
        // The image button is attached after the state is defined because it is looked up from
        // stateUi. If no definition is found, ?.let skips it silently and the screen has no
        // restart button.
        stateUi.getStateDefinition(powerSavingState)?.let { powerSavingStateDefinition ->
            powerSavingStateDefinition.setImageButton(
                drawable.ic_restart_nfc,
                0,
                { v -> returnToReady(v) },
                ContextCompat.getColor(this, color.graphics_primary)
            )
        }

        // The firmware update screen is a progress state with a single message for both modes.
        defineMessageState(
            state = TransmitState.CONVERTER_UPDATE,
            definition = ProgressStateBuilder()
                .setTitles(titleRes, string.firmware_update_title)
                .setMessage(string.firmware_update_msg)
                .buildState()
        )
        defineMessageState(
            state = CommissioningState.ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE,
            definition = ErrorStateBuilder()
                .setTitles(titleRes, string.simple_commissioning_transmit_error_wrongConfiguration_title)
                .setMessage(string.simple_commissioning_transmit_error_wrongConfiguration_message)
                .buildState()
        )
    }

    override fun setupConfigurations() {
        // On the configure screen, undo finishes and then cancels the workflow. Undo is enabled
        // when properties are selected or the controller can proceed. Continue goes to review and
        // is enabled only while properties are selected.
        bindConfigurationState(
            state = CommissioningState.SIMPLE_COMMISSIONING_CONFIGURATION,
            definition = ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(getResources())
                .setTitles(titleRes, string.simple_commissioning_configure_subtitle)
                .setBackButton(string.simple_commissioning_undo_button, false) {
                    simpleCommissioningController.finishWorkflow()
                    simpleCommissioningController.cancelWorkflow()
                }
                .setBackEnablement {
                    simpleCommissioningController.hasSelectedProperties() || simpleCommissioningController.canProceed()
                }
                .setContinueButton(
                    string.simple_commissioning_continue_button
                ) { stateHandler.changeState(CommissioningState.SIMPLE_COMMISSIONING_REVIEW) }
                .setContinueEnablement { simpleCommissioningController.hasSelectedProperties() }
                .build()
        )

        // On the review screen, undo only finishes the workflow, without the cancel used on the
        // configure screen, and is enabled only by canProceed. Write moves to WRITING.
        bindConfigurationState(
            state = CommissioningState.SIMPLE_COMMISSIONING_REVIEW,
            definition = ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(getResources())
                .setTitles(titleRes, string.simple_commissioning_review_subtitle)
                .setBackButton(string.simple_commissioning_undo_button, false) {
                    simpleCommissioningController.finishWorkflow()
                }
                .setBackEnablement {
                    simpleCommissioningController.canProceed()
                }
                .setContinueButton(
                    string.simple_commissioning_write
                ) { stateHandler.changeState(CommissioningState.WRITING) }
                .setContinueEnablement { simpleCommissioningController.hasSelectedProperties() }
                .build()
        )
        // The success screen stacks its buttons vertically. The primary button goes back to review
        // so the same selection can be written to the next device, and the secondary button acts
        // as a back press.
        bindConfigurationState(
            state = CommissioningState.SIMPLE_COMMISSIONING_SUCCESSFUL,
            definition = ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(getResources())
                .setTitles(titleRes, string.simple_commissioning_success_subtitle)
                .setPrimaryButton(string.simple_commissioning_next_device) {
                    stateHandler.changeState(CommissioningState.SIMPLE_COMMISSIONING_REVIEW)
                }
                .setSecondaryButton(string.simple_commissioning_return_to_configuration_activity, false) {
                    onBackPressed()
                }
                .enableVerticalButtons()
                .build()
        )
    }

}
