/*
 * Runs a reset or a restart of a device through the injected ResetController, with the mode read
 * from the intent before the base activity is created. onCreate picks the first state from that
 * mode. setupConfigurations binds the warning and exit screens, whose buttons move the
 * StateHandler to WRITING or leave for the scan screen. setupStates maps progress, transmit errors
 * and converter states to titles, messages and icons. The screen title follows the mode, so every
 * state built from titleRes reads as a reset or a reboot.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.mid.MidErrorState
import app.reset.ResetController
import app.reset.ResetMode
import app.reset.state.ResetState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ScanActivity
import ch.evvarix.nfcapp.ui.activities.TransmitState
import dagger.android.AndroidInjection
import javax.inject.Inject
import statecontrol.BaseDeviceActivity
import statecontrol.DeviceScreenController
import statecontrol.StateHandler

class ResetAndRestartActivity : BaseDeviceActivity() {

    @Inject
    lateinit var resetController: ResetController

    /**
     * Returns the injected ResetController, so the base class and the StateHandler work on the
     * same instance.
     */
    override val controller: DeviceScreenController
        get() = resetController

    override fun mustSendUpdateConfig(): Boolean {
        return false
    }

    /**
     * Defaults to RESET until onCreate replaces it from the intent. Only this class can change it.
     */
    var resetMode: ResetMode = ResetMode.RESET
        private set

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        // Read before super.onCreate so titleRes already reflects the mode when the base class
        // builds anything from it. A missing extra fails the !!, and an unknown name makes valueOf
        // throw IllegalArgumentException.
        resetMode = ResetMode.valueOf(intent.getStringExtra("restartAndResetAction")!!)
        super.onCreate(savedInstanceState)
        supportActionBar?.setHomeButtonEnabled(true)
        setAppBarVisibility(0)
        stateHandler = StateHandler(resetController)
        // RESET always opens its warning first. Any mode other than RESET and RESTART starts no
        // state in onCreate.
        when (resetMode) {
            ResetMode.RESET -> stateHandler.changeState(ResetState.RESET_CONFIGURATION_WARNING)
            ResetMode.RESTART -> {
                // The flag defaults to false when the caller did not pass it, and the branch then
                // asks the controller whether a restart is pending. Example: RESTART with
                // hasRelevantUnwrittenChanges=true opens RESTART_LOST_DATA_WARNING, whose continue
                // button then moves to WRITING. With false or no extra, WRITING starts at once.
                resetController.setRestartPending(
                        intent.getBooleanExtra("hasRelevantUnwrittenChanges", false))
                if (resetController.isRestartPending()) {
                    stateHandler.changeState(ResetState.RESTART_LOST_DATA_WARNING)
                } else {
                    stateHandler.changeState(ResetState.WRITING)
                }
            }
            else -> {
                // intentionally left blank
            }
        }

        // Hide the third header text view.
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    @get:StringRes
    override val titleRes: Int
        get() {
            // Computed on each read, not stored: RESET gives the reset title, and every other mode
            // gives the reboot title.
            return if (resetMode == ResetMode.RESET) {
                R.string.reset_configuration_screen_title
            } else R.string.reboot_device_screen_title
        }

    override fun setupConfigurations() {
        // Both warning screens carry a fixed title and move to WRITING only when the user presses
        // continue.
        bindConfigurationState(
            ResetState.RESET_CONFIGURATION_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(R.string.reset_configuration_screen_title, R.string.empty)
                .setContinueButton(R.string.reset_configuration_reset_button) {
                    stateHandler.changeState(
                        ResetState.WRITING
                    )
                }
                .build()
        )

        bindConfigurationState(
            ResetState.RESTART_LOST_DATA_WARNING,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(R.string.reboot_device_screen_title, R.string.empty)
                .setContinueButton(R.string.workflow_continue_button_text) {
                    stateHandler.changeState(
                        ResetState.WRITING
                    )
                }
                .build()
        )

        // Its exit button and the back key (see onBackPressed) take the same route out, through
        // openScanScreen.
        bindConfigurationState(
            ResetState.RESTART_IN_PROGRESS,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .setContinueButton(R.string.reset_configuration_exit_button) { openScanScreen() }
                .build()
        )
    }

    override fun setupStates() {
        // WRITING is the state reached from both warning screens and from a RESTART without
        // pending changes. It is built with the progress builder and highlighted.
        defineMessageState(
            ResetState.WRITING,
            ProgressStateBuilder()
                .setTitles(titleRes, R.string.transmit_progress_title)
                .setMessagesForMode(R.string.transmit_progress_message, R.string.transmit_progress_message_converter)
                .highlight()
                .buildState()
        )
        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.empty)
                .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_TRY_AGAIN,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessagesForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .buildState()
        )
        // The subtitle is formatted when the state is defined, with the current title string
        // inserted. It therefore carries the title of the mode set in onCreate.
        defineMessageState(
            TransmitState.ERROR_POWER_ON,
            ErrorStateBuilder()
                .setTitleAndSubTitle(
                    titleRes, resources.getString(
                        R.string.workflow_error_wrong_power_state_message,
                        resources.getString(titleRes)
                    )
                )
                .setMessage(R.string.scan_error_message_power_on)
                .buildState()
        )
        // The unsupported-device message takes the app name as its format argument.
        defineMessageState(
            TransmitState.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState()
        )
        // Both mode variants use the same string, and its placeholders are filled with literal
        // question marks.
        defineMessageState(
            TransmitState.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.transmit_error_wrongType_title)
                .setMessagesForMode(R.string.reset_reboot_error_wrongType_message, R.string.reset_reboot_error_wrongType_message)
                .setFormatArgs(arrayOf("?", "?"))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_DEVICE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.transmit_error_wrongDevice_title)
                .setMessagesForMode(R.string.reset_reboot_error_wrong_device_message, R.string.reset_reboot_error_wrong_device_message)
                .setFormatArgs(arrayOf("?"))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder()
                .setTitleAndSubTitle(
                    titleRes, resources.getString(
                        R.string.workflow_error_wrong_power_state_message,
                        resources.getString(titleRes)
                    )
                )
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState()
        )
        // Unlike the two power-state errors above, this state passes the title string through
        // setFormatArgs into the message rather than into the subtitle.
        defineMessageState(
            MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.initial_configuration_not_powered_title)
                .setMessage(R.string.workflow_error_wrong_power_state_message)
                .setFormatArgs(arrayOf(getString(titleRes)))
                .buildState()
        )

        defineMessageState(
            TransmitState.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.communication_error_title)
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .buildState()
        )
        stateUi.setDisplayOptions(false, false)
        defineMessageState(
            TransmitState.CONVERTER_OFF,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.start_view_title_waiting)
                .setMessage(R.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(R.drawable.converter_switch_on_animation)
                .buildState()
        )
        defineMessageState(
            TransmitState.CONVERTER_POWER_SAVING,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.power_saving_title)
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .buildState()
        )
        // Looked up after defineMessageState so the definition exists; the safe call skips adding
        // the button if it does not. Pressing the button calls onRetryClicked, which returns the
        // flow to READY.
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)?.setImageButton(
            R.drawable.ic_restart_nfc, 0,
            { restartNfcClicked -> onRetryClicked(restartNfcClicked)},
            ContextCompat.getColor(this, R.color.graphics_primary)
        )

        defineMessageState(
            TransmitState.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitles(titleRes, R.string.firmware_update_title)
                .setMessage(R.string.firmware_update_msg)
                .buildState()
        )
    }

    /**
     * Requests the main screen through the controller, opens the scan screen as a new activity,
     * then finishes this one so it does not stay on the back stack.
     */
    private fun openScanScreen() {
        controller.showMainScreen()

        startActivity(ScanActivity.createScanIntent())

        finish()
    }

    override fun onBackPressed() {
        // Reference comparison against the current state. Only RESTART_IN_PROGRESS replaces the
        // default back behaviour.
        if (stateHandler.currentState === ResetState.RESTART_IN_PROGRESS) {
            openScanScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The clicked view is not used. The base class's resetAndSetState receives READY, the
     * ready-to-scan state defined in setupStates.
     */
    private fun onRetryClicked(view: View) {
        resetAndSetState(TransmitState.READY)
    }
}
