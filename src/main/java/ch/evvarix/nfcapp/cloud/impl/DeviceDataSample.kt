/*
 * Maps names to DataSample entries, and toString renders them as a JSON-like object such as {"t":
 * "5" privrel: false}.
 */
package ch.evvarix.nfcapp.cloud.impl

import annotations.AnalyticsEvent

@AnalyticsEvent
open class DeviceDataSample (val values : Map<String, DataSample>) {

    override fun toString() =
        "{" + values.entries.joinToString(", ", transform = { "\"${it.key}\": ${it.value}" }) + "}"
}
