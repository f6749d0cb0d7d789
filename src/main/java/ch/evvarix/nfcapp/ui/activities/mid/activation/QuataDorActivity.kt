/*
 * A screen for an activation workflow. It gives every state a device exchange can reach its own
 * message, progress or error view, and gives the configuration, review and result steps their own
 * views. onCreate injects midController first, then builds a StateHandler around it and moves the
 * handler to MID_ACTIVATION_INIT. From then on the button lambdas move the workflow by calling
 * stateHandler.changeState: configuration to review, review to WRITING, and a failed result back
 * to READ_AGAIN. Every view shares one title resource, so only the subtitles, messages and icons
 * tell the steps apart.
 */
package ch.evvarix.nfcapp.ui.activities.mid.activation

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.device.command.ProgressEvent
import ch.evvarix.nfcapp.R as AppResources
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.MessageStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitState
import contract.ActivationContract
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.mid.MidBaseActivity
import app.mid.MidErrorState
import app.mid.MidStatus
import quatador.QuataDorState as QuataDorStep
import quatador.MidPermissionState
import reports.ReportConfigurationApplier
import statecontrol.DeviceScreenController
import statecontrol.StateHandler

/**
 * Fills in the MidBaseActivity hooks: the views for each state, the controller, the UI profile,
 * the title and the configuration bindings.
 */
class QuataDorActivity : MidBaseActivity() {
    /**
     * Set by AndroidInjection.inject at the start of onCreate. Because it is lateinit, any read
     * before that throws. Both the controller getter and createUiProfile read it.
     */
    @Inject
    lateinit var midController: ActivationContract
    /**
     * Used as the first title of every view below, so each step shows the same screen title.
     */
    private val screenTitleRes: Int = AppResources.string.mid_activation_screen_title

    /**
     * super.initStateViews runs first, then each state key gets a view. The keys come from
     * TransmitState, QuataDorStep and MidErrorState, so views for states from several enums are
     * registered in one place.
     */
    override fun initStateViews() {
        super.initStateViews()
        // setMessagesForMode and setIconForMode each take a pair of resources, one for each mode.
        // The other builders below use setMessage or setIcon instead, which take a single
        // resource.
        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder().setTitles(screenTitleRes, AppResources.string.empty)
                .setMessagesForMode(
                    AppResources.string.scan_ready_message,
                    AppResources.string.scan_ok_message_converter
                )
                .setIconForMode(
                    AppResources.drawable.nfc_scan_animation,
                    AppResources.drawable.converter_placement_animation
                )
                .buildState()
        )

        // READ_AGAIN and READ_RESULT get identical progress views. READ_AGAIN is the state that
        // the retry button of the failed result switches to.
        defineMessageState(
            QuataDorStep.READ_AGAIN,
            ProgressStateBuilder().setTitles(screenTitleRes, AppResources.string.scan_progress_title)
                .setMessagesForMode(
                    AppResources.string.scan_progress_message,
                    AppResources.string.scan_progress_message_converter
                )
                .buildState()
        )

        defineMessageState(
            QuataDorStep.READ_RESULT,
            ProgressStateBuilder().setTitles(screenTitleRes, AppResources.string.scan_progress_title)
                .setMessagesForMode(
                    AppResources.string.scan_progress_message,
                    AppResources.string.scan_progress_message_converter
                ).buildState()
        )

        // Entered from the review view's write button. Of the progress views here, this is the
        // only one that calls highlight().
        defineMessageState(
            QuataDorStep.WRITING,
            ProgressStateBuilder().setTitles(screenTitleRes, AppResources.string.transmit_progress_title)
                .setMessagesForMode(
                    AppResources.string.transmit_progress_message,
                    AppResources.string.transmit_progress_message_converter
                )
                .highlight()
                .buildState()
        )

        defineMessageState(
            TransmitState.ERROR_TRY_AGAIN,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.communication_error_title)
                .setMessagesForMode(
                    AppResources.string.scan_error_message_try_again,
                    AppResources.string.scan_error_message_try_again_converter
                )
                .buildState()
        )

        // The subtitle here is the wrongPowerState message resource, and setMessage gives a single
        // text for both modes.
        defineMessageState(
            TransmitState.ERROR_POWER_ON,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.mid_activation_error_wrongPowerState_message)
                .setMessage(AppResources.string.scan_error_message_power_on)
                .buildState()
        )

        // The format argument is resolved with getString while the views are built, so the app
        // name is fixed into this error's message at that point.
        defineMessageState(
            TransmitState.ERROR_PROFILE_MISMATCH,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.communication_error_title)
                .setMessage(AppResources.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(AppResources.string.app_name)))
                .buildState()
        )

        // Both modes get the same message, and both format placeholders are filled with the
        // literal "?". ERROR_WRONG_DEVICE below passes a single "?" in the same way.
        defineMessageState(
            TransmitState.ERROR_WRONG_TYPE,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.transmit_error_wrongType_title)
                .setMessagesForMode(
                    AppResources.string.mid_activation_error_wrongType_message,
                    AppResources.string.mid_activation_error_wrongType_message
                )
                .setFormatArgs(arrayOf("?","?"))
                .buildState()
        )

        defineMessageState(
            TransmitState.ERROR_WRONG_DEVICE,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.transmit_error_wrongDevice_title)
                .setMessagesForMode(
                    AppResources.string.mid_activation_error_wrongDevice_message,
                    AppResources.string.mid_activation_error_wrongDevice_message
                )
                .setFormatArgs(arrayOf("?"))
                .buildState()
        )

        // Uses the same subtitle resource as ERROR_POWER_ON, but a different message.
        defineMessageState(
            TransmitState.ERROR_WRONG_POWER_STATE,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.mid_activation_error_wrongPowerState_message)
                .setMessage(AppResources.string.transmit_error_wrongPowerState_message)
                .buildState()
        )

        // This key comes from MidErrorState rather than TransmitState, like the lock-set and
        // no-role errors below.
        defineMessageState(
            MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.initial_configuration_not_powered_title)
                .setMessage(AppResources.string.mid_activation_configuration_not_powered_message)
                .buildState()
        )

        defineMessageState(
            TransmitState.ERROR_UNSUPPORTED_TAG,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.communication_error_title)
                .setMessage(AppResources.string.scan_error_message_unsupported_tag)
                .buildState()
        )

        defineMessageState(
            TransmitState.ERROR_EEPROM_UNINITIALIZED,
            ErrorStateBuilder().setTitles(screenTitleRes, AppResources.string.empty)
                .setMessage(AppResources.string.scan_error_message_eeprom_uninitialized)
                .buildState()
        )

        // Passes false for both display options of the state UI. The call sits between the error
        // views and the converter views.
        stateUi.setDisplayOptions(
            false,
            false
        )

        // Like the wrong-type and wrong-device errors, this view's format argument is a fixed "?".
        defineMessageState(
            TransmitState.CONVERTER_OFF,
            MessageStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.start_view_title_waiting)
                .setMessage(AppResources.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(AppResources.drawable.converter_switch_on_animation)
                .buildState()
        )

        defineMessageState(
            TransmitState.CONVERTER_POWER_SAVING,
            MessageStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.power_saving_title)
                .setMessage(AppResources.string.power_saving_msg)
                .setIcon(AppResources.drawable.converter_power_saving_animation)
                .buildState()
        )

        // The lookup returns null if CONVERTER_POWER_SAVING has no registered view, and then no
        // button is added. It must therefore stay after the defineMessageState call above.
        val powerSavingStateDef = stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)
        // let runs only when a definition came back, so a missing view skips the restart button
        // without any error.
        powerSavingStateDef?.let {
            // Tapping the button calls resetAndSetState with READY, whose view is the first one
            // defined above. The icon tint is resolved from this activity's context.
            it.setImageButton(AppResources.drawable.ic_restart_nfc, 0, View.OnClickListener { v ->
                resetAndSetState(TransmitState.READY)
            },
                ContextCompat.getColor(this, AppResources.color.graphics_primary)
            )
        }

        // A progress view for a firmware update, with a single message for both modes.
        defineMessageState(
            TransmitState.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.firmware_update_title)
                .setMessage(AppResources.string.firmware_update_msg)
                .buildState()
        )

        // For the lock-set error the text is carried by the subtitle, and the message is the empty
        // string resource.
        defineMessageState(
            MidErrorState.ERROR_MID_LOCK_SET,
            ErrorStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.mid_activation_error_lock_set)
                .setMessage(AppResources.string.empty)
                .buildState()
        )
        // The only view here with a link. Both the link target and its label are resolved with
        // getString when the views are built.
        defineMessageState(
            MidErrorState.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.empty)
                .setMessage(AppResources.string.mid_error_has_no_role)
                .setLink(getString(AppResources.string.mid_role_documentation_url))
                .setLinkMessage(getString(AppResources.string.mid_role_documentation_application_action))
                .buildState()
        )

        // The key comes from QuataDorStep. As with the lock-set error, the text sits in the
        // subtitle.
        defineMessageState(
            QuataDorStep.ERROR_PARAMETER_NOT_WRITTEN,
            ErrorStateBuilder()
                .setTitles(screenTitleRes, AppResources.string.mid_activation_values_not_written)
                .setMessage(AppResources.string.empty)
                .buildState()
        )
    }

    /**
     * Reads midController on every access, so it depends on injection having already run.
     */
    override val controller: DeviceScreenController get() = midController

    /**
     * Delegates to the controller, so it has the same dependency on injection.
     */
    override fun createUiProfile(): UiProfile = midController.getUiProfile()

    override fun mustSendUpdateConfig(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before super.onCreate, so that midController is set before
        // anything reached from there reads controller.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // The button lambdas in setupConfigurations call stateHandler.changeState, so the handler
        // has to exist before any of those buttons is tapped.
        stateHandler = StateHandler(controller)
        stateHandler.changeState(QuataDorStep.MID_ACTIVATION_INIT)
    }

    override val titleRes: Int get() = screenTitleRes

    /** The activation is written to the device: the user is told as after a transmit. */
    fun onActivationWritten() {
        // Sends a success ProgressEvent to vibrateCommand.
        vibrateCommand.execute(ProgressEvent.success())
    }

    /**
     * Binds the configuration-style views to workflow states. The buttons run configuration to
     * review to WRITING, while a failed result loops back to READ_AGAIN and a good result ends in
     * onBackPressed.
     */
    override fun setupConfigurations() {
        // The unknown-permission state takes its view from buildConfigurationUi rather than from a
        // StateDefinitionBuilder chain.
        bindConfigurationState(
            MidPermissionState.MID_PERMISSION_UNKNOWN,
            this.buildConfigurationUi()
        )

        // Same titles and button target as MID_ACTIVATION_CONFIGURATION, except that continue
        // enablement always returns false.
        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_configuration_subtitle_configuration
                )
                .configureButton(
                    AppResources.string.workflow_continue_button_text
                ) { stateHandler.changeState(QuataDorStep.MID_ACTIVATION_REVIEW) }
                .setContinueEnablement(object : () -> Boolean {
                    override fun invoke(): Boolean {
                        return false
                    }
                })
                .build()
        )
        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_CONFIGURATION,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_configuration_subtitle_configuration
                )
                .configureButton(
                    AppResources.string.workflow_continue_button_text
                ) { stateHandler.changeState(QuataDorStep.MID_ACTIVATION_REVIEW) }
                .build())

        // The terms are always visible, and their checkbox reflects
        // midController.isTermsAccepted() each time it is evaluated. Continue enablement is fixed
        // at false here, just as in the disabled configuration step.
        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_REVIEW,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_configuration_subtitle_review
                )
                .setTermsVisibility(object : () -> Boolean {
                    override fun invoke(): Boolean {
                        return true
                    }
                })
                .setTerms(
                    AppResources.string.mid_activation_confirm_terms_title,
                    AppResources.string.mid_activation_confirm_terms_msg
                )
                .setTermsChecked({ midController.isTermsAccepted() })
                .setContinueEnablement(object : () -> Boolean {
                    override fun invoke(): Boolean {
                        return false
                    }
                })
                .configureButton(
                    AppResources.string.mid_activation_write_button_text
                ) {
                    // The write request is set on the controller before the state change, so it is
                    // already in place when the handler enters WRITING.
                    midController.setWriteRequested(true)
                    stateHandler.changeState(QuataDorStep.WRITING)
                }
                .build()
        )

        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_RUNNING,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_configuration_subtitle_running
                )
                .build()
        )

        // Vertical buttons. The back button, labelled with the report title, shows only when the
        // full UI profile returns a non-null ZalveNix configuration and midModel.midState equals
        // MidStatus.MID. For example, a null configuration hides it whatever the status is.
        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_RESULT_OK,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_subtitle_result_ok
                )
                .enableVerticalButtons()
                .setBackButton(AppResources.string.mid_report_screen_title) {
                    // Leaves the screen first, then passes this activity and deviceConfiguration
                    // to ReportConfigurationApplier.showReport.
                    onBackPressed()
                    ReportConfigurationApplier.showReport(this,
                        deviceConfiguration)
                }
                .setBackVisibility{ fullUiProfile.getZalveNixConfiguration() != null &&  midController.midModel.midState == MidStatus.MID}
                .setContinueButton(AppResources.string.mid_activation_ok_button_text, false, {
                    // The continue button only leaves the screen and opens no report.
                    onBackPressed()
                })
                .build()
        )

        // Retry switches to READ_AGAIN. That state has a progress view from initStateViews rather
        // than a binding in this method.
        bindConfigurationState(
            QuataDorStep.MID_ACTIVATION_RESULT_NOK,
            StateDefinitionBuilder(resources)
                .setTitles(
                    screenTitleRes,
                    AppResources.string.mid_activation_subtitle_result_nok
                )
                .configureButton(
                    AppResources.string.mid_activation_retry_button_text
                ) { stateHandler.changeState(QuataDorStep.READ_AGAIN) }
                .build()
        )
    }
}
