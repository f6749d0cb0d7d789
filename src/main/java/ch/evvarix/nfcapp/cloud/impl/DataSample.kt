/*
 * Holds one sample value with its privacy flag, and toString quotes the value for log output.
 */
package ch.evvarix.nfcapp.cloud.impl

import annotations.AnalyticsEvent

@AnalyticsEvent
open class DataSample (
        val sample: Any?,
        val isPrivacyRelevant: Boolean) {

    override fun toString() = "\"$sample\" privrel: $isPrivacyRelevant"
}
