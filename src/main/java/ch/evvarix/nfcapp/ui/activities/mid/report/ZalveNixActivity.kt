/*
 * Runs a multi-step report screen by binding each ReportFlowState, every ReportErrorState and
 * several transmit and error states to a UI definition with titles and button actions, while the
 * injected ZalveNixPresenter serves as the screen controller. Continue and skip buttons move the
 * StateHandler from report information through picture selection and additional information to
 * report generation, and the error states offer retry or proceed paths. Pictures come back from
 * the system photo picker and go to the presenter, and a report file stored through setReportFile
 * can later be opened as a PDF or deleted. onCreate must inject dependencies and build the
 * StateHandler before lifecycle code reads them, and onResume starts the permission state only
 * while the handler is still at IdleState.INIT. Leaving while the presenter is busy or an upload
 * error is shown asks for confirmation first.
 */
package ch.evvarix.nfcapp.ui.activities.mid.report

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import app.mid.MidBaseActivity
import app.mid.MidErrorState
import app.midcontrol.ZalveNixPresenter
import app.zalvenix.MidPermissionState
import app.zalvenix.ReportErrorState
import app.zalvenix.ZalveNixState as ReportFlowState
import app.zalvenix.ScheduleReportErrorState
import ch.evvarix.nfcapp.R as AppResources
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ErrorStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.MessageStateBuilder
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity.ProgressStateBuilder
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.openPdfFile
import dagger.android.AndroidInjection
import java.io.File
import java.io.IOException
import javax.inject.Inject
import com.squareup.otto.Subscribe
import statecontrol.DeviceScreenController
import statecontrol.IdleState
import statecontrol.StateHandler

class ZalveNixActivity : MidBaseActivity() {

    private val logger: TagLogger = TagLogger(ZalveNixActivity::class.java)
    /**
     * Upper bound handed to the multi-picture picker contract, so one pick returns at most 5
     * images.
     */
    private val maxPictures = 5

    @Inject
    lateinit var midController: ZalveNixPresenter

    private var reportFile: File? = null

    /**
     * Activity result launchers must be registered before the activity starts, which is why both
     * are property initializers. An empty list, as when the user cancels, is ignored so the
     * presenter keeps its earlier pictures.
     */
    private val pictureLauncher =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxPictures)) { list ->
            if (list.isNotEmpty()) {
                midController.setPictures(list)
            }
        }
    /**
     * Whatever result the viewer returns, the screen finishes once it closes.
     */
    private val viewReportLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { finish() }

    /**
     * Shared by titleRes and every state definition below, so all steps show the same screen
     * title.
     */
    fun getTitleResId() = AppResources.string.mid_report_screen_title

    override val titleRes: Int get() = getTitleResId()

    override fun setupConfigurations() {

        bindConfigurationState(
            MidPermissionState.INITIAL_MID_PERMISSION_UNKNOWN,
            buildConfigurationUi()
        )

        // Both template-selection variants share one definition, so only the subtitle is set here
        // and no buttons are added.
        bindConfigurationStates(
            listOf(
                ReportFlowState.SELECT_TEMPLATE_BUTTONS_ENABLED,
                ReportFlowState.SELECT_TEMPLATE_BUTTONS_DISABLED,
            ),
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_template_sub_title)
                .build()
        )
        bindConfigurationState(
            ReportFlowState.REPORT_INFORMATION,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_rep_info_sub_title)
                .setContinueButton(AppResources.string.mid_report_button_continue) {
                    stateHandler.changeState(ReportFlowState.SELECT_PICTURE)
                }
                .build()
        )

        // Two buttons are stacked vertically: one opens the picker, the other skips straight to
        // ADDITIONAL_INFORMATION, bypassing PICTURE_OVERVIEW.
        bindConfigurationState(
            ReportFlowState.SELECT_PICTURE, StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_picture_sub_title)
                .enableVerticalButtons()
                .setBackButton(
                    AppResources.string.mid_report_button_select_picture
                ) { launchPictureSelection() }
                .setBackButton(AppResources.string.mid_report_button_skip, false) {
                    changeState(ReportFlowState.ADDITIONAL_INFORMATION)
                }
                .build()
        )
        // Continuing from the overview also leads to ADDITIONAL_INFORMATION, so the picked and
        // skipped picture paths join there.
        bindConfigurationState(
            ReportFlowState.PICTURE_OVERVIEW,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_picture_sub_title)
                .setContinueButton(AppResources.string.mid_report_button_continue) {
                    changeState(ReportFlowState.ADDITIONAL_INFORMATION)
                }
                .build()
        )

        bindConfigurationState(
            ReportFlowState.ADDITIONAL_INFORMATION, StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_add_info_sub_title)
                .setContinueButton(AppResources.string.mid_report_button_continue) {
                    stateHandler.changeState(ReportFlowState.GENERATE_REPORT)
                }
                .build()
        )

        // No buttons are configured for generation or loading, so the user cannot advance these
        // steps by button.
        bindConfigurationState(
            ReportFlowState.GENERATE_REPORT,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.empty)
                .build()
        )

        bindConfigurationState(
            ReportFlowState.LOAD_REPORT,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.empty)
                .build()
        )

        // The back button is hidden, so retrying, which re-enters LOAD_REPORT, is the only button
        // offered.
        bindConfigurationState(
            ReportFlowState.LOAD_REPORT_ERROR,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_download_sub_title)
                .setBackVisibility { false }
                .setContinueButton(AppResources.string.mid_report_button_retry) {
                    stateHandler.changeState(ReportFlowState.LOAD_REPORT)
                }
                .build()
        )

        bindConfigurationState(
            ReportFlowState.LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE,
            StateDefinitionBuilder(resources)
                .setTitles(getTitleResId(), AppResources.string.mid_report_screen_download_sub_title)
                .setBackVisibility {false}
                .setContinueButton(AppResources.string.mid_report_button_continue) {
                    // Goes through the overridden finishWithResult, so a busy presenter still
                    // triggers the exit warning.
                    finishWithResult()
                }
                .build()
        )

        // Every ReportErrorState gets the same layout. The back slot acts as a retry that restarts
        // GENERATE_REPORT and is visible only when errorState.canRetry is true, while proceed
        // hands control to the presenter.
        ReportErrorState.values().forEach { errorState ->
            bindConfigurationState(
                errorState, StateDefinitionBuilder(resources)
                    .setTitles(getTitleResId(), AppResources.string.mid_report_screen_upload_sub_title)
                    .setBackButton(AppResources.string.mid_report_button_retry) {
                        stateHandler.changeState(ReportFlowState.GENERATE_REPORT)
                    }
                    .setBackEnablement { false }
                    .setBackVisibility { errorState.canRetry }
                    .setContinueButton(AppResources.string.mid_report_button_proceed) {
                        midController.proceedAfterError()
                    }
                    .build()
            )
        }
    }

    /**
     * A null reportFile makes the safe call a no-op.
     */
    fun deleteReportFile() {
        try {
            reportFile?.delete()
        } catch (e: IOException) {
            logger.exception(e, "error deleting report pdf")
        }
    }

    /**
     * Stores the file that openReportFile and deleteReportFile act on later; passing null clears
     * it.
     */
    fun setReportFile(file: File?) {
        reportFile = file
    }

    fun openReportFile() {
        // reportFile must have been set first, since the non-null assertion throws a
        // NullPointerException otherwise. Both the launcher callback and the trailing lambda end
        // in finish().
        openPdfFile(this, reportFile!!, viewReportLauncher) { finish() }
    }

    private fun launchPictureSelection() {
        // Restricts the picker to images. The count limit comes from the contract given to
        // pictureLauncher.
        pictureLauncher.launch(PickVisualMediaRequest(PickVisualMedia.ImageOnly))
    }

    fun showTooManyPicturesToast() {
        // Uses the application context with a long duration.
        Toast.makeText(
            applicationContext,
            AppResources.string.mid_report_warning_toast_too_many_pictures_selected,
            Toast.LENGTH_LONG
        ).show()
    }

    override fun initStateViews() {
        super.initStateViews()

        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.empty)
                .setMessagesForMode(AppResources.string.scan_ready_message, AppResources.string.scan_ok_message_converter)
                .setIconForMode(AppResources.drawable.nfc_scan_animation, AppResources.drawable.converter_placement_animation)
                .buildState()
        )

        // The waiting message is formatted with a literal "?" argument.
        defineMessageState(
            TransmitState.CONVERTER_OFF,
            MessageStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.start_view_title_waiting)
                .setMessage(AppResources.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(AppResources.drawable.converter_switch_on_animation)
                .buildState()
        )

        defineMessageState(
            TransmitState.CONVERTER_POWER_SAVING,
            MessageStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.power_saving_title)
                .setMessage(AppResources.string.power_saving_msg)
                .setIcon(AppResources.drawable.converter_power_saving_animation)
                .buildState()
        )
        // Looks up the power-saving definition that was just defined; if it is missing, the safe
        // call skips it. The image button resets the screen to TransmitState.READY and is tinted
        // with the graphics_primary color.
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)?.setImageButton(
            AppResources.drawable.ic_restart_nfc, 0, { resetAndSetState(TransmitState.READY) },
            ContextCompat.getColor(this, AppResources.color.graphics_primary)
        )

        defineMessageState(
            TransmitState.CONVERTER_UPDATE,
            ProgressStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.firmware_update_title)
                .setMessage(AppResources.string.firmware_update_msg)
                .buildState()
        )

        // The power-state error message is formatted with the report title string.
        defineMessageState(
            MidErrorState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED,
            ErrorStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.initial_configuration_not_powered_title)
                .setMessage(AppResources.string.workflow_error_wrong_power_state_message)
                .setFormatArgs(arrayOf(getString(AppResources.string.mid_report_title)))
                .buildState()
        )
        stateUi.setDisplayOptions(false, false)

        // Besides the message, this error shows a documentation link with its own action text,
        // both read from string resources.
        defineMessageState(
            MidErrorState.ERROR_HAS_NO_ROLE,
            ErrorStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.empty)
                .setMessage(AppResources.string.mid_error_has_no_role)
                .setLink(
                    getString(AppResources.string.mid_role_documentation_url)
                )
                .setLinkMessage(getString(AppResources.string.mid_role_documentation_application_action))
                .buildState()
        )

        defineMessageState(
            ScheduleReportErrorState.UNRECOVERABLE_ERROR_SCHEDULE_REPORT,
            ErrorStateBuilder()
                .setTitles(getTitleResId(), AppResources.string.mid_report_error_generate)
                .setMessage(AppResources.string.report_error_general)
                .buildState()
        )
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must choose. OK finishes
     * through the base implementation, and cancel calls stateHandler.refresh() and stays on the
     * screen.
     */
    override fun finishWithResult() {
        if (shouldWarnOnExit()) {
            AlertDialog.Builder(this)
                .setMessage(getString(AppResources.string.mid_report_exit_warning_msg))
                .setPositiveButton(getString(AppResources.string.mid_report_exit_warning_ok)) { _, _ ->
                    super.finishWithResult()
                }
                .setNegativeButton(getString(AppResources.string.mid_report_exit_warning_cancel)) { _, _ ->
                    stateHandler.refresh()
                }
                .setCancelable(false)
                .create()
                .show()
        } else {
            super.finishWithResult()
        }
    }

    private fun shouldWarnOnExit(): Boolean {
        // True while the presenter reports busy, or in any ReportErrorState even if the presenter
        // is idle.
        return midController.isBusy() || stateHandler.currentState is ReportErrorState
    }

    override fun mustSendUpdateConfig(): Boolean = false

    /**
     * Backed by the injected presenter, so it is usable only after AndroidInjection.inject has run
     * in onCreate.
     */
    override val controller: DeviceScreenController
        get() = midController

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection precedes super.onCreate so that midController, and with it controller, is
        // already set if the base class reads it during creation.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // The StateHandler wraps the presenter and is created after the base onCreate. The header
        // view is made INVISIBLE, which keeps its layout space.
        stateHandler = StateHandler(controller)
        findViewById<View>(AppResources.id.text_header_3).visibility = View.INVISIBLE
        // Registering here pairs with the unregister in onDestroy so onEvent receives
        // NetworkAvailableEvent posts only while the activity exists.
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        logger.debug("Network available event received: " + networkAvailableEvent.isConnected + ".")
        // Otto delivers events on the posting thread, so the back-button update is posted to the
        // main looper before touching views.
        Handler(Looper.getMainLooper()).post {
            uiHandler.updateBackButtonForConnection(
                networkAvailableEvent.isConnected
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a handler still at IdleState.INIT starts the permission state, so resuming later,
        // for example after the picker or PDF viewer, keeps the current step.
        if (stateHandler.currentState === IdleState.INIT) {
            stateHandler.changeState(
                MidPermissionState.INITIAL_MID_PERMISSION_UNKNOWN
            )
        }
        //initial state for uiHandler
        uiHandler.updateBackButtonForConnection(midController.isProgressShown())
    }

}
