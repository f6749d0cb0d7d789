/*
 * Pairs an app report type with its cloud report id.
 */
package ch.evvarix.nfcapp.cloud

data class ReportDescriptor(
	val type: AppSupportedReportType,
	val id: String,
)
