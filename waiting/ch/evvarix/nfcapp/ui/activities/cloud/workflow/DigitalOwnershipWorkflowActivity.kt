/*
 * Runs a cloud-backed device ownership transfer as a state-driven activity. onCreate injects the
 * dependencies, registers on the event bus, wraps the injected DigitalOwnershipWorkflowController
 * in a WorkflowDeviceController and starts in INITIAL_LOG_IN. setupConfigurations binds each
 * DigitalOwnershipState to titles and buttons, and several button actions move the shared
 * stateController forward or end the workflow. setupScreens binds scan states and
 * DigitalOwnershipErrorState values to info, progress and error screens. In NO_CONNECTION, the
 * Continue button appears only when an optional JavaScript predicate over the current device model
 * allows it, and pressing it hands off to another workflow by name.
 */
package ch.evvarix.nfcapp.ui.activities.cloud.workflow

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ScanState
import ch.evvarix.nfcapp.ui.activities.ScreenDefinition
import ch.evvarix.nfcassistant.R
import ch.ergon.android.util.LogManager.TagLogger

import cloudworkflow.CloudWorkflowActivity
import cloudworkflow.WorkflowDeviceController

import dagger.android.AndroidInjection

import eventbus.EventBus

import javascript.JavaScriptExecutionException
import javascript.JavaScriptExecutor
import javascript.JavaScriptInputMapPreparation

import javax.inject.Inject

import ownership.DigitalOwnershipWorkflowController

import ownershipstates.DigitalOwnershipErrorState
import ownershipstates.DigitalOwnershipState

import workflowlauncher.WorkflowLauncher

class DigitalOwnershipWorkflowActivity : CloudWorkflowActivity() {

    companion object {
        /**
         * Tagged with this class; in this file it is used only for the warning in
         * isContinueButtonVisible.
         */
        private val logger = TagLogger(DigitalOwnershipWorkflowActivity::class.java)
    }

    /**
     * Filled by AndroidInjection.inject in onCreate; reading it before that throws
     * UninitializedPropertyAccessException. getWorkflowController and the device controller use
     * this same instance, and onResume reads its status.
     */
    @Inject lateinit var digitalOwnershipWorkflowController: DigitalOwnershipWorkflowController
    /**
     * Together with the input map preparation below, it evaluates the configured Continue-button
     * predicate in isContinueButtonVisible.
     */
    @Inject lateinit var javaScriptExecutor: JavaScriptExecutor
    @Inject lateinit var javaScriptInputMapPreparation: JavaScriptInputMapPreparation
    /**
     * Registered in onCreate and unregistered in onDestroy, so it delivers events to this activity
     * only between those two calls.
     */
    @Inject lateinit var bus: EventBus

    /**
     * String resource used as the main title of the workflow.
     */
    override fun getTitleRes(): Int {
        return R.string.device_owner_management_workflow_title
    }

    /**
     * States whose configuration hides both buttons offer no user action, so they stay on screen
     * until the workflow controller changes the state.
     */
    override fun setupConfigurations() {
        // Cloud authorization
        addConfiguration(
            DigitalOwnershipState.INITIAL_LOG_IN,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(titleRes, R.string.device_owner_management_authorize_subtitle)
                .withSecondaryButtonVisibility { false }
                .withPrimaryButtonVisibility { false }
                .create()
        )

        // Overview
        addConfiguration(
            DigitalOwnershipState.SHOW_CLOUD_OVERVIEW,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.device_owner_management_workflow_subtitle,
                )
                .withSecondaryButtonVisibility { false }
                .withPrimaryButtonVisibility { false }
                .create()
        )

        // Warnings

        addConfiguration(
            DigitalOwnershipState.WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.empty,
                )
                .withPrimaryButton(
                    R.string.device_owner_management_button_ok,
                    action = {
                        stateController.setState(DigitalOwnershipState.DEVICE_TRANSFER_IN_PROGRESS)
                    }
                )
                .create()
        )

        // Device transfer

        addConfiguration(
            DigitalOwnershipState.DEVICE_TRANSFER_IN_PROGRESS,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.device_owner_management_owner_change_in_progress,
                )
                .withSecondaryButtonVisibility { false }
                .withPrimaryButtonVisibility { false }
                .create()
        )

        // The OK button here only ends the workflow; there is no path from this state back into
        // the transfer.
        addConfiguration(
            DigitalOwnershipState.TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.empty,
                )
                .withPrimaryButton(
                    R.string.device_owner_management_button_ok,
                    action = {
                        finishWorkflow()
                    }
                )
                .create()
        )

        // Success ends the workflow the same way as an initiated transfer that the new owner must
        // still accept.
        addConfiguration(
            DigitalOwnershipState.OWNER_CHANGE_SUCCESSFUL,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.empty,
                )
                .withPrimaryButton(
                    R.string.device_owner_management_button_ok,
                ) {
                    finishWorkflow()
                }
                .create()
        )

        // NO_CONNECTION offers two exits: retrying the cloud login, or continuing through a
        // device-based workflow when the configuration allows it.
        addConfiguration(
            DigitalOwnershipState.NO_CONNECTION,
            ConfigurationUiImpl.Configuration.Builder(resources)
                .withTitles(
                    titleRes, R.string.empty,
                )
                .withSecondaryButton(
                    R.string.mid_report_button_retry,
                ) {
                    // Goes back to the first state, so the whole flow restarts with authorization.
                    stateController.setState(DigitalOwnershipState.INITIAL_LOG_IN)
                }
                .withPrimaryButtonVisibility {
                    // Returns false when no device workflow name is configured. The primary action
                    // below relies on this check, because it asserts that name with !!.
                    isContinueButtonVisible()
                }
                .withPrimaryButton(R.string.workflow_continue_button_text) {
                    // The finally block resets the controller and closes this activity even if
                    // startWorkflow throws; any exception still propagates after finish.
                    try {
                        WorkflowLauncher.startWorkflow(
                            this,
                            initialConfiguration,
                            uiConfiguration.digitalOwnershipWorkflowConfiguration.digitalOwnershipViaDeviceWorkflowName!!
                        )
                    } finally {
                        // Reset happens before finish, so this controller does not carry the
                        // current transfer state forward.
                        getWorkflowController().reset()
                        finish()
                    }
                }
                .create()
        )
    }

    /**
     * Overrides with a narrower return type so callers get the ownership-specific controller
     * without a cast.
     */
    override fun getWorkflowController(): DigitalOwnershipWorkflowController {
        return digitalOwnershipWorkflowController
    }

    /**
     * Cases: no configuration or no workflow name gives false; a name without a predicate gives
     * true; a predicate result of true or false is returned as is; a null result or a
     * JavaScriptExecutionException is logged and gives false.
     */
    fun isContinueButtonVisible(): Boolean {
        val configuration = uiConfiguration.digitalOwnershipWorkflowConfiguration
        // If the configuration is null, the safe call makes the whole expression null, so that
        // case also returns false.
        configuration?.digitalOwnershipViaDeviceWorkflowName ?: return false
        // without a visibility function the button is always shown
        val function = configuration?.isContinueButtonVisible ?: return true
        try {
            // The script sees the device profile's properties together with the model's current
            // values, as mapped by prepareInputMap.
            val deviceModel = uiModelController.uiModel
            val inputMap = javaScriptInputMapPreparation.prepareInputMap(deviceModel.deviceProfile.properties.toList(), deviceModel.values)
            // Boolean::class.javaObjectType requests the boxed java.lang.Boolean, so a null result
            // can be told apart and turned into an exception that the catch below handles.
            return javaScriptExecutor.execute(inputMap, function, Boolean::class.javaObjectType)
                ?: throw JavaScriptExecutionException(
                    String.format("JavaScript function returned null (expected true/false), injected variables: %s", inputMap)
                )
        } catch (e: JavaScriptExecutionException) {
            // Only JavaScriptExecutionException is caught; any other exception from the script
            // call propagates to the caller.
            logger.warn(e, "Cannot execute visibility of Continue Button.")
        }
        // Reached only after a caught script failure, so errors hide the button.
        return false
    }

    /**
     * Registers the views shown for scan progress, scanner errors, converter states and
     * ownership-specific errors, each under its own state key.
     */
    override fun setupScreens() {
        // common screens
        addScreen(
            ScanState.READY, ScreenDefinition.InfoScreenBuilder()
                .titles(
                    titleRes, R.string.empty,
                )
                .messages(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .animations(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .build()
        )

        // Progress screen shown while the workflow re-reads the device.
        addScreen(
            DigitalOwnershipState.RE_SCAN_DEVICE, ScreenDefinition.ProgressScreenBuilder()
                .titles(titleRes, R.string.scan_progress_title)
                .messages(R.string.scan_progress_message, R.string.scan_progress_message_converter)
                .build()
        )

        // common errors
        addScreen(
            ScanState.ERROR_TRY_AGAIN, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.communication_error_title)
                .messages(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
                .build()
        )

        addScreen(
            ScanState.ERROR_POWER_ON, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                .message(R.string.scan_error_message_power_on)
                .build()
        )

        addScreen(
            ScanState.ERROR_PROFILE_MISMATCH, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.communication_error_title)
                .message(R.string.scan_error_message_unsupported_device)
                .messageArgs(getString(R.string.app_name))
                .build()
        )

        // The "?" values fill the message format arguments, because the actual values are not
        // available when the screen is defined.
        addScreen(
            ScanState.ERROR_WRONG_TYPE, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.transmit_error_wrongType_title)
                .messages(R.string.mid_activation_error_wrongType_message, R.string.mid_activation_error_wrongType_message)
                .messageArgs("?", "?")
                .build()
        )

        addScreen(
            ScanState.ERROR_WRONG_DEVICE, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.transmit_error_wrongDevice_title)
                .messages(R.string.mid_activation_error_wrongDevice_message, R.string.mid_activation_error_wrongDevice_message)
                .messageArgs("?")
                .build()
        )

        addScreen(
            ScanState.ERROR_WRONG_POWER_STATE, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.mid_activation_error_wrongPowerState_message)
                .message(R.string.transmit_error_wrongPowerState_message)
                .build()
        )

        addScreen(
            ScanState.ERROR_UNSUPPORTED_TAG, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.communication_error_title)
                .message(R.string.scan_error_message_unsupported_tag)
                .build()
        )

        addScreen(
            ScanState.ERROR_EEPROM_UNINITIALIZED, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.empty)
                .message(R.string.scan_error_message_eeprom_uninitialized)
                .build()
        )

        // converter specific screens
        screenBuilder.setStatusIndicators(false, false, false)

        addScreen(
            ScanState.CONVERTER_OFF, ScreenDefinition.InfoScreenBuilder()
                .titles(titleRes, R.string.start_view_title_waiting)
                .message(R.string.start_view_msg_waiting)
                .messageArgs("?")
                .animation(R.drawable.converter_switch_on_animation)
                .build()
        )

        addScreen(
            ScanState.CONVERTER_POWER_SAVING, ScreenDefinition.InfoScreenBuilder()
                .titles(titleRes, R.string.power_saving_title)
                .message(R.string.power_saving_msg)
                .animation(R.drawable.converter_power_saving_animation)
                .build()
        )

        // screenFor looks up the screen registered just above, so this call must stay after that
        // addScreen. Its button returns the view to the READY scan screen.
        screenBuilder.screenFor(ScanState.CONVERTER_POWER_SAVING)
            .addActionButton(R.drawable.ic_restart_nfc, 0, {
                showScanState(ScanState.READY)
            }, ContextCompat.getColor(this, R.color.graphics_primary))

        addScreen(
            ScanState.CONVERTER_UPDATE, ScreenDefinition.ProgressScreenBuilder()
                .titles(titleRes, R.string.firmware_update_title)
                .message(R.string.firmware_update_msg)
                .build()
        )

        // Ownership-specific errors follow; each maps a DigitalOwnershipErrorState to its own
        // title and message.
        addScreen(
            DigitalOwnershipErrorState.CLAIMING_PROTECTION_ACTIVE, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.device_owner_management_claiming_protection_active_title)
                .message(R.string.device_owner_management_claiming_protection_active)
                .build()
        )

        addScreen(
            DigitalOwnershipErrorState.SPECIFIED_USER_DOES_NOT_EXIST, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.device_owner_management_specified_user_unknown_title)
                .message(R.string.device_owner_management_specified_user_unknown)
                .build()
        )

        addScreen(
            DigitalOwnershipErrorState.NEW_OWNER_MUST_BE_SPECIFIED, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.device_owner_management_specified_user_unknown_title)
                .message(R.string.device_owner_management_new_owner_not_specified)
                .build()
        )

        // Only the title describes this failure; the message resource is empty.
        addScreen(
            DigitalOwnershipErrorState.ERROR_ON_DEVICE_TRANSFER, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.device_owner_management_error_on_device_transfer_title)
                .message(R.string.empty)
                .build()
        )

        addScreen(
            DigitalOwnershipErrorState.ERROR_CLOUD_UNDER_MAINTENANCE, ScreenDefinition.ErrorScreenBuilder()
                .titles(titleRes, R.string.error_cloud_not_available)
                .message(R.string.empty)
                .build()
        )
    }

    /**
     * Injection comes before super.onCreate, so the injected fields are set before any base-class
     * code that may run during creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        bus.register(this)

        uiModelController.setEnabled(true)

        setToolbarFlags(0)
        // The device controller must be set before the first state is entered, because it wraps
        // the same workflow controller that drives the states.
        setDeviceController(WorkflowDeviceController(digitalOwnershipWorkflowController))
        // Every launch starts at cloud authorization, whatever savedInstanceState holds.
        stateController.setState(DigitalOwnershipState.INITIAL_LOG_IN)

        // INVISIBLE hides the header but keeps its layout space, unlike GONE.
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    /**
     * Mirrors the registration in onCreate, so the bus no longer delivers events to this activity
     * once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    /**
     * Shows the toolbar's up arrow for this workflow.
     */
    override fun hasHomeAsUp(): Boolean {
        return true
    }

    /**
     * Refreshes the status view from the controller on every resume, so the view reflects any
     * change made while the activity was paused.
     */
    override fun onResume() {
        super.onResume()
        statusView.update(digitalOwnershipWorkflowController.status)
    }
}
