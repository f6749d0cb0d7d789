/*
 * Declares cloud report operations: generating, loading, listing and commissioning reports. It
 * also covers a version check, session refresh and disconnect, and acknowledging or cancelling
 * requests by correlation id.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import app.device.config.AppInstanceId
import app.versioncheck.SupportStatus
import app.versioncheck.VersionCheckCallParameters
import java.io.File

interface ReportService {
    fun executeCommand(callParameters: VersionCheckCallParameters): SupportStatus

    fun disconnect()

    /**
     * Returns a String, while the commissioning variant returns the report as a File.
     */
    fun generateReport(reportGenerationRequest: GenerateReportRequest): String

    fun loadReport(reportRequest: LoadReportRequest): File

    fun refresh()

    fun getReportsList(request: GetReportsListRequest): List<ReportDescriptor>

    fun acknowledgeRequest(correlationId: AppInstanceId)

    fun cancelRequest(correlationId: AppInstanceId)

    fun generateCommissioningReport(commissioningReportGenerationRequest: CommissioningGenerateReportRequest): File
}
