/*
 * Maps app report types to API ReportType values and back; COMMISSIONING_REPORT has no API
 * counterpart.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.report.gen.model.ReportType

object ReportTypeMapper {

    fun toApiReportType(appReportType: AppSupportedReportType): ReportType? {

        return when (appReportType) {
            AppSupportedReportType.MID_REPORT -> ReportType.MID
            AppSupportedReportType.CALIBRATION_REPORT -> ReportType.CALIBRATION
            AppSupportedReportType.COMMISSIONING_REPORT -> null
        }
    }

    /**
     * Scans all app types for one mapping to the given value, so MID gives MID_REPORT. No match or
     * several matches give null.
     */
    fun fromApiReportType(reportApiType: ReportType): AppSupportedReportType? {
        return AppSupportedReportType.values()
                .filter { toApiReportType(it) == reportApiType }.singleOrNull()
    }

    fun isSupportedReportType(reportApiType: ReportType): Boolean {
        return AppSupportedReportType.values().any { toApiReportType(it) == reportApiType }
    }
}
