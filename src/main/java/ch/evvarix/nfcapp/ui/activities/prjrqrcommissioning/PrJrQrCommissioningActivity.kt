/*
 * Runs a device commissioning wizard. onCreate takes a snapshot of the base configurations, and
 * setupConfigurations installs a factory that turns each controller state into a wizard page. The
 * StateHandler then starts at an empty SelectApplicationState. Button lambdas on each page move
 * between the basic, advanced, read, write and success states through changeState. Read and write
 * moves first register a progress message for the new state instance and only then switch to it.
 * Leaving with unsaved changes, or pressing back on the advanced page, first asks for confirmation
 * in a non-cancelable yes/no dialog.
 */
package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.commissioning.CommissioningController
import app.commissioning.states.AdvancedConfigurationState
import app.commissioning.states.BaseState
import app.commissioning.states.BasicConfigurationState
import app.commissioning.states.ReadNewDeviceState
import app.commissioning.states.SelectApplicationState
import app.commissioning.states.SuccessState
import app.commissioning.states.WriteState
import dagger.android.AndroidInjection
import app.device.config.DeviceConfiguration
import javax.inject.Inject
import statecontrol.BaseDeviceActivity
import statecontrol.StateHandler

class PrJrQrCommissioningActivity : BaseDeviceActivity() {

    /**
     * Injected by AndroidInjection.inject, which onCreate calls before super.onCreate.
     */
    @Inject
    override lateinit var controller: CommissioningController
    /**
     * Set only by captureConfigurations. Reading it before onCreate has captured it throws,
     * because it is lateinit.
     */
    lateinit var mainInitialConfiguration: DeviceConfiguration
        private set
    lateinit var mainEditedConfiguration: DeviceConfiguration
        private set
    /**
     * Each call creates a new builder bound to this activity, so every dialog starts from an empty
     * builder.
     */
    private var dialogBuilderFactory: () -> AlertDialog.Builder = { AlertDialog.Builder(this) }


    override val titleRes = R.string.pr_jr_qr_commissioning_workflow_title

    /**
     * Adds the READY and wrong-type error messages on top of the base definitions. Each
     * two-argument setter takes one resource per mode.
     */
    override fun initStateViews() {
        super.initStateViews()

        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.empty)
                .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_TYPE,
            ErrorStateBuilder()
                .setTitles(
                    R.string.transmit_error_wrongType_title,
                    R.string.empty
                )
                .setMessagesForMode(
                    R.string.transmit_error_incompatibleDevice_message,
                    R.string.transmit_error_incompatibleDevice_message_converter
                )
                .buildState()
        )
    }

    /**
     * A BaseState counts as unsaved work when the controller does not report it as supported. A
     * current state that is not a BaseState never counts.
     */
    private fun hasUnsavedChanges(): Boolean {
        val currentState = stateHandler.currentState
        return currentState is BaseState && !controller.isStateSupported(currentState)
    }

    /**
     * With unsaved work, the finish is replaced by a dialog that has no cancel path. Yes finishes
     * through the base method, and No refreshes the current state.
     */
    override fun finishWithResult() {
        if (hasUnsavedChanges()) {
            val b = dialogBuilderFactory()
            b.setMessage(R.string.pr_jr_qr_commissioning_exit_warning_msg)
            b.setPositiveButton(R.string.yes, this::exitWithoutSaving)
            b.setNegativeButton(R.string.no, this::cancelWorkflow)
            b.setCancelable(false)
            b.show()
        } else {
            super.finishWithResult()
        }
    }

    /**
     * Must run after super.onCreate has produced the current configurations, as it does in
     * onCreate.
     */
    fun captureConfigurations() {
        mainInitialConfiguration = currentConfiguration
        mainEditedConfiguration = currentEditedConfiguration
    }

    override fun mustSendUpdateConfig() = true

    /**
     * Only AdvancedConfigurationState asks before going back. Every other state uses the base back
     * handling directly.
     */
    override fun onBackPressed() {
        if (stateHandler.currentState is AdvancedConfigurationState) {
            val b = dialogBuilderFactory()
            b.setMessage(R.string.pr_jr_qr_commissioning_back_navigation_warning_msg)
            b.setPositiveButton(R.string.yes, this::confirmBackNavigation)
            b.setNegativeButton(R.string.no, this::ignoreBackNavigation)
            b.setCancelable(false)
            b.show()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Order matters here. Injection comes before super so the controller is set, the capture comes
     * after super, and the handler is created last so its first state change can use the factory
     * and the snapshots.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        captureConfigurations()
        configurationUi.setExpertMode(this.applicationPrefs.isExpertMode)
        configurationUi.showMessage(0)

        stateHandler = StateHandler(controller)
        stateHandler.changeState(
            SelectApplicationState.Companion.empty
        )
    }

    /**
     * The factory is consulted for each state. A null result means that state has no wizard page.
     */
    override fun setupConfigurations() {
        configurationUi.setStateFactory(::getStateDefinition)
    }

    /**
     * Both wizard buttons are hidden on the application selection page. States that match no case,
     * such as read or write, get null here.
     */
    private fun getStateDefinition(
        state: ActivityState
    ): ConfigurationUiImpl.WizardPageStateDefinition? {
        val applicationResId = R.string.pr_jr_qr_commissioning_select_application_screen_subtitle
        val advancedConfigResId = R.string.pr_jr_qr_commissioning_configure_all_parameters

        return when (state) {
            is SelectApplicationState -> {
                ConfigurationUiImpl.WizardPageStateDefinition.StateDefinitionBuilder(getResources())
                    .setTitles(titleRes, applicationResId)
                    .setBackVisibility { false }
                    .setContinueVisibility { false }
                    .build()
            }
            is BasicConfigurationState -> buildBasicConfigState(state, advancedConfigResId)
            is AdvancedConfigurationState -> buildAdvancedConfigState(state)
            is SuccessState -> buildSuccessState(state)
            else -> null
        }
    }

    /**
     * The back button does two jobs, and step.index decides which. Continue always starts a write.
     */
    private fun buildBasicConfigState(
        state: BasicConfigurationState,
        advancedConfigResId: Int
    ): ConfigurationUiImpl.WizardPageStateDefinition {
        return ConfigurationUiImpl.WizardPageStateDefinition.StateDefinitionBuilder(getResources())
            .setTitle(titleRes)
            .setSubTitle(state.applicationName)
            .setBackEnablement { true }
            .setBackButton(advancedConfigResId, false) {
                // Example: at step index 0 the button opens the advanced page with both snapshots
                // and this state as its predecessor. At index 1 or higher it reads the next device
                // instead.
                if (state.step.index == 0) {
                    changeState(
                        AdvancedConfigurationState(
                            mainInitialConfiguration,
                            mainEditedConfiguration,
                            fullUiProfile,
                            state
                        )
                    )
                } else {
                    navigateToReadNextDevice(state)
                }
            }
            .setContinueEnablement { true }
            .setContinueButton(R.string.write_changes, true) {
                navigateToWriteToDevice(state)
            }
            .enableVerticalButtons()
            .build()
    }

    /**
     * No back button is shown, so the only exits are writing or the dialog in onBackPressed.
     */
    private fun buildAdvancedConfigState(state: AdvancedConfigurationState): ConfigurationUiImpl.WizardPageStateDefinition {
        return ConfigurationUiImpl.WizardPageStateDefinition.StateDefinitionBuilder(getResources())
            .setTitle(titleRes)
            .setSubTitle(state.applicationName)
            .setBackVisibility { false }
            .setContinueEnablement { true }
            .setContinueButton(R.string.write_changes, true) {
                navigateToWriteToDevice(state)
            }
            .build()
    }

    /**
     * Example: a step with a nextStep shows the continue label, and clicking it opens
     * BasicConfigurationState for the same application at that next step. When nextStep is null,
     * the OK label is shown and the click calls finishWithResult, which may still show the
     * unsaved-changes dialog.
     */
    private fun buildSuccessState(state: SuccessState): ConfigurationUiImpl.WizardPageStateDefinition {
        val nextStep = state.step.nextStep
        val continueButtonResId = if (nextStep != null) {
            R.string.workflow_continue_button_text
        } else {
            R.string.mid_activation_ok_button_text
        }

        return ConfigurationUiImpl.WizardPageStateDefinition.StateDefinitionBuilder(getResources())
            .setTitle(titleRes)
            .setSubTitle(state.applicationName)
            .setBackVisibility { false }
            .setContinueEnablement { true }
            .setContinueButton(continueButtonResId, true) {
                if (nextStep != null) {
                    changeState(
                        BasicConfigurationState(
                            state.applicationName,
                            nextStep
                        )
                    )
                } else {
                    finishWithResult()
                }
            }
            .build()
    }

    /**
     * Left empty on purpose: the dialog closes and the advanced page stays where it is.
     */
    private fun ignoreBackNavigation(di: DialogInterface, i1: Int) {
    }

    /**
     * Calls the base class directly, which skips this class's override so the dialog does not open
     * again.
     */
    private fun confirmBackNavigation(di: DialogInterface, i1: Int) {
        super.onBackPressed()
    }

    /**
     * Calls the base finish directly, which skips the unsaved-changes check that led here.
     */
    private fun exitWithoutSaving(di: DialogInterface, i1: Int) {
        super.finishWithResult()
    }

    /**
     * Redraws the current state so the wizard carries on after the exit is declined.
     */
    private fun cancelWorkflow(di: DialogInterface, i1: Int) {
        stateHandler.refresh()
    }

    /**
     * The message is registered for this exact state instance before the switch, so the handler
     * finds a definition when it shows the state.
     */
    private fun navigateToReadNextDevice(previousState: BaseState) {
        val nextState = ReadNewDeviceState(previousState)
        defineMessageState(
            nextState,
            ProgressStateBuilder()
                .setTitles(
                    titleRes,
                    R.string.pr_jr_qr_commissioning_read_next_device_title
                )
                .setMessagesForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .highlight()
                .buildState()
        )
        changeState(nextState)
    }

    /**
     * Mirrors navigateToReadNextDevice but wraps the state in WriteState with the transmit
     * messages. The previous state travels inside the new state.
     */
    private fun navigateToWriteToDevice(previousState: BaseState) {
        val nextState = WriteState(previousState)
        defineMessageState(
            nextState,
            ProgressStateBuilder()
                .setTitles(
                    titleRes,
                    R.string.pr_jr_qr_commissioning_write_to_device_title
                )
                .setMessagesForMode(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .highlight()
                .buildState()
        )
        changeState(nextState)
    }

}
