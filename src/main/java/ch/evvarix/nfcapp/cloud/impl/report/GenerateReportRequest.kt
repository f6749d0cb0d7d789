/*
 * Carries a report generation request for template data and derives a CloudDevice from its
 * identifiers.
 */
package ch.evvarix.nfcapp.cloud.impl.report

import app.device.config.AppInstanceId
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import annotations.AnalyticsEvent

@AnalyticsEvent
open class GenerateReportRequest(
    val serialNumber: String?,
    val nfcId: String?,
    val sic: String?,
    val templateData: ReportTemplateData,
    val correlationId: AppInstanceId
) {
    val cloudDevice = CloudDevice(sic, nfcId, serialNumber, null, null)

    /**
     * Shows only serialNumber and templateData, so nfcId, sic and correlationId stay out of the
     * text.
     */
    override fun toString(): String {
        return "{serialNumber='$serialNumber', templateData=$templateData}"
    }

}
