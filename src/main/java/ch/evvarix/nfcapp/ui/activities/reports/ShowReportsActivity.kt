/*
 * Shows a device report screen. After injection, the activity hands its ReportProvider to a
 * StateHandler as the screen controller and starts in ReportLoadState.LOAD_REPORT. It maps the
 * load, no-connection and error states to titles, messages and buttons. The report type comes from
 * the "report_type" intent extra. Callers store the PDF through setReportFile, then open it with
 * shareReport or remove it with deleteReportPdf. While the activity exists it is registered on the
 * Otto bus, and network events update its back button.
 */
package ch.evvarix.nfcapp.ui.activities.reports

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import app.reports.ReportProvider
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.ergon.android.util.LogManager.TagLogger as Logger
import ch.ergon.android.util.openPdfFile
import dagger.android.AndroidInjection
import com.squareup.otto.Bus as AppEventBus
import com.squareup.otto.Subscribe as Subscriber
import javax.inject.Inject
import report.controller.ReportErrorType
import report.controller.ReportLoadState
import statecontrol.BaseDeviceActivity
import statecontrol.DeviceScreenController
import statecontrol.StateHandler
import java.io.File
import java.io.IOException

class ShowReportsActivity : BaseDeviceActivity() {

    /**
     * The same provider serves as the screen controller and as the StateHandler's controller. It
     * is also asked for its progress flag in onResume, and it is reset when the user proceeds from
     * the no-connection state.
     */
    @Inject
    lateinit var showReportController: ReportProvider

    @Inject
    lateinit var bus: AppEventBus

    private val log = Logger(ShowReportsActivity::class.java)

    /**
     * The base class reads the controller through this getter, so it resolves to the injected
     * provider and throws UninitializedPropertyAccessException if read before injection.
     */
    override val controller: DeviceScreenController
        get() = showReportController

    /**
     * Showing a report changes nothing on the device, so no updated configuration goes back.
     */
    override fun mustSendUpdateConfig() = false

    fun allowsBack(): Boolean {
        return false
    }

    /**
     * Stays null until onScreenCreated parses the intent extra, and stays null when that extra is
     * missing.
     */
    private var reportType: AppSupportedReportType? = null

    /**
     * Registered in a property initializer, so during construction, which is before the activity
     * starts as the result API requires. Whatever result the launched viewer returns, the activity
     * then finishes.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        {
            finish()
        }

    /**
     * Set only through setReportFile. shareReport needs it non-null, while deleteReportPdf does
     * nothing when it is null.
     */
    private var reportFile: File? = null

    @SuppressLint("WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields, and the controller getter
        // built on them, are ready for anything the base class does in its own onCreate.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so onEvent receives NetworkAvailableEvent only
        // while the activity exists.
        bus.register(this)
        supportActionBar?.setHomeButtonEnabled(true)
        setAppBarVisibility(0)
        // The handler must exist before the first changeState. Starting in LOAD_REPORT shows the
        // LOAD_REPORT configuration bound in setupConfigurations.
        stateHandler = StateHandler(showReportController)
        stateHandler.changeState(ReportLoadState.LOAD_REPORT)

        // Hide the third header text view.
        findViewById<View>(R.id.text_header_3).visibility = View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    @Subscriber
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        // Otto calls subscribers on the thread that posted the event, so posting to the main
        // looper makes the back-button update run on the UI thread.
        Handler(Looper.getMainLooper()).post { handleNetworkEvent(networkAvailableEvent) }
    }

    override fun onResume() {
        super.onResume()

        // Re-syncs the back button on return using the provider's progress flag, without waiting
        // for the next network event.
        uiHandler.updateBackButtonForConnection(showReportController.isProgressShown())
    }

    @get:StringRes
    override val titleRes: Int = R.string.show_reports_screen_title

    override fun setupConfigurations() {
        bindConfigurationState(
            ReportLoadState.LOAD_REPORT,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.empty)
                .build()
        )

        bindConfigurationState(
            ReportLoadState.NO_CONNECTION_ON_LOADING_REPORT,
            ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
                .setTitles(titleRes, R.string.show_report_screen_upload_sub_title)
                .setBackButton(R.string.mid_report_button_retry) { stateHandler.changeState(ReportLoadState.LOAD_REPORT) }
                .setContinueButton(R.string.mid_report_button_proceed) {
                    // Proceeding without the report navigates to the main screen first and only
                    // then clears the provider's state.
                    controller.showMainScreen()
                    showReportController.reset()
                }
                .build()
        )
    }

    override fun setupStates() {
        defineMessageState(
            TransmitState.READY,
            MessageStateBuilder()
                .setTitles(titleRes, R.string.empty)
                .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
                .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
                .buildState()
        )
        stateUi.setDisplayOptions(false, false)

        defineMessageState(
                    ReportErrorType.ERROR_LOAD_REPORT,
                    ErrorStateBuilder()
                        .setTitles(titleRes, R.string.show_report_error_load)
                        .setMessage(R.string.empty)
                        .buildState()
            )

            defineMessageState(
                    ReportErrorType.ERROR_REPORT_NOT_AVAILABLE,
                    ErrorStateBuilder()
                        .setTitles(titleRes, R.string.show_report_error_report_not_available)
                        .setMessage(R.string.empty)
                        .buildState()
                )
            defineMessageState(
                    ReportErrorType.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT,
                    ErrorStateBuilder()
                        .setTitles(titleRes, R.string.show_report_error_load)
                        .setMessage(R.string.show_report_error_message_no_connection_on_loading_commissioning_report)
                        .buildState()
                )

        defineMessageState(
            ReportErrorType.ERROR_CLOUD_NOT_AVAILABLE,
            ErrorStateBuilder()
                .setTitles(titleRes, R.string.show_report_error_load)
                .setMessage(R.string.show_report_error_cloud_not_available)
                .buildState()
        )
    }

    private fun handleNetworkEvent(networkAvailableEvent: NetworkAvailableEvent) {
        uiHandler.updateBackButtonForConnection(networkAvailableEvent.isConnected)
    }

    fun shareReport() {
        // The !! throws NullPointerException unless setReportFile stored a file first. Both the
        // launcher callback and the passed lambda call finish(), so the screen closes after the
        // PDF is handed to the viewer.
        openPdfFile(this, reportFile!!, resultLauncher) { finish() }
    }

    fun setReportFile(reportFile: File?) {
        this.reportFile = reportFile
    }

    fun deleteReportPdf() {
        try {
            // With no file stored, nothing is deleted.
            reportFile?.delete()
        } catch (e: IOException) {
            log.exception(e, "error deleting report pdf")
        }
    }

    fun getReportType() = reportType

    override fun onScreenCreated(savedInstanceState: Bundle?) {
        super.onScreenCreated(savedInstanceState)
        val reportTypeString = intent.getStringExtra("report_type")
        // A missing "report_type" extra ends the activity here and leaves getReportType returning
        // null.
        if (reportTypeString == null) {
            log.error("Activity was started without reportType specification. ")
            finish()
            return
        }

        // valueOf accepts only the exact name of an enum constant and throws
        // IllegalArgumentException for any other string. The !! cannot fail, because null was
        // handled above.
        reportType = AppSupportedReportType.valueOf(reportTypeString!!)
    }

    companion object
}
