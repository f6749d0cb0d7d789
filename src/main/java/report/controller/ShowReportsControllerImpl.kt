/*
 * Loads the report PDF for the activity's report type from the cloud and maps the outcome onto
 * activity states. cancelReport drops any earlier job and the old PDF, then launches a
 * lifecycle-bound coroutine. That coroutine fetches on the IO dispatcher, then on the main thread
 * either shows and shares the report or switches to a ReportErrorType state. reportJob is the only
 * mutable state.
 */
package report.controller

import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.reports.ShowReportsActivity
import ch.ergon.android.util.LogManager
import app.reports.ReportProvider
import app.ui.assistant.AssistantController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controller to display reports in the Assistant Reports activities.
 */
class ShowReportsControllerImpl(
    private val activity: ShowReportsActivity,
    networkStateListener: CloudInitializer,
    cloudConnector: CloudConnectorFactory,
    private val reportHandler: ReportRepository,
    private val logEventHandler: AssistantEventLogEventHandler
) : AssistantController(activity, networkStateListener, cloudConnector),
    ReportProvider {

    /**
     * Null until a load is launched and after prepareReport; it is not cleared when a load
     * finishes.
     */
    private var reportJob: Job? = null

    override val eventLogHandler
        get() = logEventHandler

    override fun isStateSupported(state: ActivityState) = false

    /**
     * A null report type yields the generic screen name.
     */
    override val screenPath
        get() = when (reportType) {
            AppSupportedReportType.COMMISSIONING_REPORT -> "showCommissioningReport"
            AppSupportedReportType.CALIBRATION_REPORT -> "showCalibrationReport"
            AppSupportedReportType.MID_REPORT -> "showZalveNix"
            null -> "showReport"
        }

    override val activityHost
        get() = activity

    /**
     * Blocking cloud calls already on the IO dispatcher keep running. Once the job is cancelled,
     * withContext throws on return, so the result handling never runs.
     */
    override fun prepareReport() {
        reportJob?.cancel()
        reportJob = null
    }

    override fun cancelReport() {
        prepareReport()
        activityHost.deleteReportPdf()

        reportJob = activityHost.lifecycleScope.launch {
            // Commissioning reports are downloaded directly, and every other type goes through the
            // report list.
            val reportLoadResult = withContext(Dispatchers.IO) {
                if (activityHost.getReportType() == AppSupportedReportType.COMMISSIONING_REPORT) {
                    fetchCommissioningReport()
                } else {
                    fetchMatchingReport()
                }
            }

            // Runs on the lifecycle scope's main-thread dispatcher, so view and state changes
            // happen on the UI thread.
            when (reportLoadResult) {
                ReportLoadResult.SUCCESS -> {
                    showMainScreen()
                    activityHost.shareReport()
                }
                ReportLoadResult.CLOUD_UNAVAILABLE -> activityHost.changeState(ReportErrorType.ERROR_CLOUD_NOT_AVAILABLE)
                ReportLoadResult.REPORT_UNAVAILABLE -> activityHost.changeState(ReportErrorType.ERROR_REPORT_NOT_AVAILABLE)
                ReportLoadResult.ERROR -> {
                    LOG.warnAndFlush("Failed to load '%s' with Correlation ID '%s'", activityHost.getReportType(), activityHost.deviceConfiguration.appId)
                    activityHost.changeState(ReportErrorType.ERROR_LOAD_REPORT)
                }
            }
        }
    }

    override val reportType
        get() = activityHost.getReportType()

    /**
     * A null result means the download failed. On success, the file is handed to the activity
     * before SUCCESS is returned.
     */
    private fun fetchCommissioningReport(): ReportLoadResult =
        reportHandler.downloadCommissioningReport(activityHost.deviceConfiguration, createLogValue())
            .let {
                if (it.result == null) {
                    it.resultForError()
                } else {
                    activityHost.setReportFile(it.result)
                    ReportLoadResult.SUCCESS
                }
            }

    /**
     * Example: a list holding only a commissioning entry while CALIBRATION_REPORT is requested
     * gives REPORT_UNAVAILABLE without any download. Otherwise the first matching entry is
     * downloaded.
     */
    private fun fetchMatchingReport(): ReportLoadResult {
        val reportList = reportHandler.loadReportsList(activityHost.deviceConfiguration, activityHost.getReportType()?.slaveType, createLogValue())
        if (reportList.result == null) {
            return reportList.resultForError()
        }
        val matchingReports = reportList.result.filter { it.type == activityHost.getReportType() }
        return if (matchingReports.isEmpty()) {
            ReportLoadResult.REPORT_UNAVAILABLE
        } else {
            val report = matchingReports.first()
            val download = reportHandler.downloadReport(activityHost.deviceConfiguration, report.id, report.type, createLogValue())
            if (download.result == null) {
                download.resultForError()
            } else {
                activityHost.setReportFile(download.result)
                ReportLoadResult.SUCCESS
            }
        }
    }

    /**
     * require throws IllegalArgumentException if a result is present. A failure during maintenance
     * gives CLOUD_UNAVAILABLE, and any other failure gives ERROR.
     */
    private fun CloudResult<*>.resultForError(): ReportLoadResult {
        require(result == null) { "Must indicate an error" }
        return if (cloudUnderMaintenance) {
            ReportLoadResult.CLOUD_UNAVAILABLE
        } else {
            ReportLoadResult.ERROR
        }
    }

    companion object {
        private val LOG = LogManager.TagLogger(ShowReportsControllerImpl::class.java)
    }

    enum class ReportLoadResult {
        SUCCESS, ERROR, CLOUD_UNAVAILABLE, REPORT_UNAVAILABLE
    }
}
