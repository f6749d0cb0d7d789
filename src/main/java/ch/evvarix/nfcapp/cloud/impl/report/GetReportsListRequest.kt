/*
 * Names the device for a report list query by nullable nfcId, sic and slaveSerial, plus a
 * correlation id.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import app.device.config.AppInstanceId
import annotations.AnalyticsEvent

@AnalyticsEvent
data class GetReportsListRequest(
    val nfcId: String?,
    val sic: String?,
    val slaveSerial: String?,
    val correlationId: AppInstanceId
)
