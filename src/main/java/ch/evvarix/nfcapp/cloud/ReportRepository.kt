package ch.evvarix.nfcapp.cloud

import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.profile.SlaveType
import app.connection.CloudEventLoggingSettings.LoggingContext
import java.io.File

/**
 * Abstraction of repository for cloud report creation/loading/listing
 */
interface ReportRepository {
	/**
	 * Connection settings that each implementation supplies for the report service.
	 */
	val baseUrl: String
	val apiKey: String

	/**
	 * The number of the user's report requests still waiting to be sent to the cloud
	 */
	fun getPendingReportCount(user: CloudUser?): Int

	/**
	 * Indicate that report for current device is allowed
	 */
	fun isReportAllowed(
		user: CloudUser,
		configuration: DeviceConfiguration,
		reportTemplateData: ReportTemplateData,
		slaveType: SlaveType
	): Boolean

	/**
	 * Perform a generate report operation
	 */
	fun generateReport(
		configuration: DeviceConfiguration,
		reportTemplateData: ReportTemplateData,
		slaveType: SlaveType,
		context: LoggingContext
	): ReportIdResult

	/**
	 * Perform a download report operation
	 */
	fun downloadReport(
			configuration: DeviceConfiguration,
			reportId: String,
			reportType: AppSupportedReportType,
			context: LoggingContext
	): CloudResult<File>

	/**
	 * Perform a download commissioning report operation
	 */
	fun downloadCommissioningReport(
			deviceConfiguration: DeviceConfiguration,
			context: LoggingContext
	): CloudResult<File>

	/**
	 * Perform a load reports list operation
	 */
	fun loadReportsList(
			configuration: DeviceConfiguration,
			slaveType: SlaveType?,
			context: LoggingContext? = null
	): CloudResult<List<ReportDescriptor>>
}
