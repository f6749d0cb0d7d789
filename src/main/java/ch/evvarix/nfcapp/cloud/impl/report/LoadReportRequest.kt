/*
 * Requests one report by its required id and report type, adding nullable nfcId and sic and a
 * correlation id.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import app.device.config.AppInstanceId
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import annotations.AnalyticsEvent

@AnalyticsEvent
data class LoadReportRequest (
    val reportId: String,
    val nfcId: String?,
    val sic: String?,
    val reportType: AppSupportedReportType,
    val correlationId: AppInstanceId
)
