/*
 * Carries one device data sample with the profile, time, language, timezone and unit map that go
 * with it, and computes nothing.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import annotations.AnalyticsEvent

@AnalyticsEvent
open class CommissioningDataRequest(
    val profileId: String,
    val timestamp: Long,
    val language: String,
    val timezone: String,
    val units: Map<String, String>,
    val deviceDataSample: DeviceDataSample
)
