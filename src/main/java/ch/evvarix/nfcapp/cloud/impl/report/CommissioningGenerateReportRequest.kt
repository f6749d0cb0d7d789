/*
 * Bundles commissioning data with nullable nfcId and sic values and a correlation id; as a data
 * class it compares by value.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import app.device.config.AppInstanceId
import annotations.AnalyticsEvent

@AnalyticsEvent
data class CommissioningGenerateReportRequest(
    val nfcId: String?,
    val sic: String?,
    val commissioningData: CommissioningDataRequest,
    val correlationId: AppInstanceId
)
