/*
 * Exposes cloud reporting and request handling as a ReportService and forwards every call to a
 * CloudRequestExecutorDelegate. Calls pass through a CloudFunctionGuard, as do the Otto bus events
 * this instance subscribes to and a recurring timer task. Because the constructor registers with
 * the bus and starts the timer, events and scheduled sends can arrive as soon as the object
 * exists. The result-returning methods assert the guard's result is non-null.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.evvarix.nfcapp.cloud.ReportDescriptor
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import app.versioncheck.SupportStatus
import app.versioncheck.VersionCheckCallParameters
import ch.ergon.android.util.LogManager
import app.device.config.AppInstanceId
import java.io.File
import java.util.Timer
import java.util.TimerTask

class CloudServiceImpl<out T : CloudRequest>(
        private val delegate: CloudRequestExecutorDelegate<T>,
        private val cloudFunctionCaller: CloudFunctionGuard,
        eventBus: com.squareup.otto.Bus,
        timer: Timer
) : ReportService {

    companion object {
        private val logger = LogManager.TagLogger(CloudServiceImpl::class.java)
    }

    /**
     * Registration happens in the constructor, so the caller does not need a separate start step.
     */
    init {
        eventBus.register(this)
        scheduleCloudRequestSending(timer)
    }

    @com.squareup.otto.Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        // Each network availability event leads to delegate.onNetworkAvailable running under the
        // guard.
        cloudFunctionCaller.execute(delegate::onNetworkAvailable)
    }

    @com.squareup.otto.Subscribe
    fun onEvent(cloudRequests: Array<out CloudRequest>) {
        // Arrays of cloud requests posted on the bus are handed as one batch to
        // delegate.handleRequests.
        cloudFunctionCaller.execute(delegate::handleRequests, cloudRequests)
    }

    // Sends persisted requests after 10 seconds and then every 5 minutes.
    private fun scheduleCloudRequestSending(timer: Timer) {
        // The task runs on the Timer's own thread, not on the thread that built this object.
        timer.schedule(object : TimerTask() {
            override fun run() {
                logger.debug("Calling sendPersistedCloudRequests on timer event")
                sendPersistedCloudRequests()
            }
        },
                10000L,
                300000L)
    }

    /**
     * Cancelling calls updateCloudUser, while acknowledgeRequest calls updateCloudUserOnExecutor,
     * even though both take only the correlation id.
     */
    override fun cancelRequest(correlationId: AppInstanceId) =
            cloudFunctionCaller.execute { delegate.updateCloudUser(correlationId) }

    /**
     * The !! here and in the other result methods turns a null result from executeForResult into a
     * NullPointerException for the caller.
     */
    override fun loadReport(reportRequest: LoadReportRequest): File =
            cloudFunctionCaller.executeForResult(delegate::loadReport, reportRequest)!!

    override fun getReportsList(request: GetReportsListRequest): List<ReportDescriptor> =
            cloudFunctionCaller.executeForResult(delegate::getReportsList, request)!!

    override fun refresh() {
        cloudFunctionCaller.execute(delegate::updateCloudStatusOnExecutor)
    }

    override fun generateReport(reportGenerationRequest: GenerateReportRequest): String =
            cloudFunctionCaller.executeForResult(delegate::generateZalveNix, reportGenerationRequest)!!

    override fun acknowledgeRequest(correlationId: AppInstanceId) =
            cloudFunctionCaller.execute { delegate.updateCloudUserOnExecutor(correlationId) }

    override fun generateCommissioningReport(commissioningReportGenerationRequest: CommissioningGenerateReportRequest): File =
            cloudFunctionCaller.executeForResult(delegate::generateCommissioningReport, commissioningReportGenerationRequest)!!

    override fun executeCommand(parameters: VersionCheckCallParameters): SupportStatus {
        // This is the only method here that goes through invokeUnguarded;
        // all others use execute or executeForResult.
        return cloudFunctionCaller.invokeUnguarded(delegate::checkAppSupportStatus, parameters)
    }

    /**
     * Disconnecting only uploads the pending events through the delegate.
     */
    override fun disconnect() =
            cloudFunctionCaller.execute { delegate.uploadEvents() }

    fun sendPersistedCloudRequests() =
            cloudFunctionCaller.execute { delegate.sendPersistedCloudRequests() }
}
