/*
 * Sends report requests to the cloud Reports API and turns the responses into files, report ids or
 * lists. Each public method first builds a fresh API client with the tokens held by CloudService's
 * client factory, then runs the Retrofit call through executeCall from CloudApiBase. PDF bodies
 * are streamed into files in the app cache directory. Error bodies are parsed by
 * extractErrorMessage, and a 401 or a session reset is handed on to CloudService.
 */
package ch.evvarix.nfcapp.cloud

import android.content.Context
import app.device.config.AppInstanceId
import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import ch.evvarix.nfcapp.cloud.impl.CloudApiProvider
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.cloud.report.gen.ReportsApi
import ch.evvarix.nfcapp.cloud.report.gen.model.CommissioningData
import ch.evvarix.nfcapp.cloud.report.gen.model.MidTemplateData
import ch.evvarix.nfcapp.cloud.report.gen.model.ReportIdentificationDto
import ch.evvarix.nfcapp.cloud.report.gen.model.TemplateMetadata
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.copyStreamToFile
import kotlinx.collections.immutable.toImmutableList
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.IOException
import java.util.TimeZone
import java.net.HttpURLConnection

class CloudReportService(
	private val reportApi: CloudApiProvider<ReportsApi>,
	private val cloudConnectorFactory: CloudConnectorFactory,
	private val cloudClientApiConnector: CloudService,
	private val context: Context,
) : CloudApiBase() {

	companion object {
		private val log = TagLogger(CloudReportService::class.java)
	}

	/**
	 * Restores the session with the current access and refresh tokens before getService, so the
	 * client returned for this correlation id carries those tokens; this service is passed along
	 * as the CloudApiBase.
	 */
	private fun createReportsApi(correlationId: AppInstanceId): ReportsApi {
		reportApi.restoreSession(
			cloudClientApiConnector.clientFactory.accessToken,
			cloudClientApiConnector.clientFactory.refreshToken,
			this
		)
		return reportApi.getService(correlationId)
	}

	/**
	 * Chooses the exception for a failed response, and only generateZalveNix uses it. A 403 whose
	 * fetched user has the METERING_COMMISSIONER role becomes HttpCloudException(403, "Unknown
	 * device"). Any other case, including a CloudException while fetching the user, falls back to
	 * authenticationErrorHandler.
	 */
	private fun processResponse(response: Response<*>, correlationId: AppInstanceId): CloudException {
		if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
			try {
				val user = cloudConnectorFactory.fetchUser(correlationId)
				if (user != null && user.roles.contains("METERING_COMMISSIONER")) {
					// At this point the device has a commissioner user...
					return HttpCloudException(response.code(), "Unknown device")
				}
			} catch (e: CloudException) {
			}
		}
		return authenticationErrorHandler(response)
	}

	private fun logCommissioningRequest(report: CommissioningGenerateReportRequest) {
		logRequest {
			"CommissioningGenerateReportRequest: " +
			"CorrelationId: ${report.correlationId} " +
			"Data: " +
				"profileId: ${report.commissioningData.profileId}, " +
				"timestamp: ${report.commissioningData.timestamp}, " +
				"language: ${report.commissioningData.language}, " +
				"timezone: ${report.commissioningData.timezone}, " +
				"units: ${report.commissioningData.units}, " +
				"deviceData: ${report.commissioningData.deviceDataSample}"
		}
	}

	/**
	 * Replaces each "image" value under installationImages with its string length, so an image of
	 * 120000 characters logs as "imageSize: 120000". The casts expect a List of Maps; if they
	 * fail, logRequest catches the exception.
	 */
	private fun logGenerateRequest(report: GenerateReportRequest) {
		logRequest {
			"GenerateReportRequest: " +
					"Serial: ${report.serialNumber} " +
					"CorrelationId: ${report.correlationId} " +
					"Data: " +
					"templateId: ${report.templateData.templateId}, " +
					"language: ${report.templateData.language}, " +
					"values: ${report.templateData.values.map {
						if (it.key == "installationImages")
							"installationImages: ${
								(it.value as List<*>).mapIndexed { index, imageResources ->
									"image $index: ${
										(imageResources as Map<*, *>).map { entry ->
											if (entry.key == "image")
												"imageSize: ${entry.value.toString().length}"
											else
												entry.toString()
										}
									}"
								}
							}"
						else
							it.toString()
					}
				}"
		}
	}

	/**
	 * The lambda runs only when logging is enabled, so the message is built only then. Errors
	 * while building it are logged rather than failing the report request.
	 */
	private fun logRequest(serializeRequest: () -> String) {
		if (!log.isEnabled) return
		try {
			log.debugChunked(serializeRequest.invoke())
		} catch (ex: Exception) {
			log.error("Error serializing report request: ${ex.message}")
		}
	}

	/**
	 * Keeps only the sample of each device data entry, under the same key.
	 */
	private fun toCommissioningData(report: CommissioningGenerateReportRequest) = CommissioningData().apply {
		setDataprofileId(report.commissioningData.profileId)
		setLanguage(report.commissioningData.language)
		setTimezone(report.commissioningData.timezone)
		setTimestamp(report.commissioningData.timestamp)
		setUnits(report.commissioningData.units)
		setData(report.commissioningData.deviceDataSample.values.mapValues { it.value.sample })
	}

	/**
	 * Parses the error body as ReportApiError and ignores unknown properties; a body that cannot
	 * be parsed gives null. Reading string() consumes the body.
	 */
	override fun extractErrorMessage(response: Response<*>): String? =
			response.errorBody()?.string()
					?.let {
						try {
							jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
									.readValue(it, ReportApiError::class.java)
						} catch (e: IOException) {
							null
						}
					}
					?.let { it.detailMessage }


	/**
	 * Only 401 is forwarded to CloudService; other codes are ignored here.
	 */
	override fun onHttpError(errorCode: Int) {
		when (errorCode) {
			HttpURLConnection.HTTP_UNAUTHORIZED -> cloudClientApiConnector.onHttpError(errorCode)
		}
	}

	override fun resetSession() {
		cloudClientApiConnector.resetSession()
	}

	fun generateCommissioningReport(report: CommissioningGenerateReportRequest): File {

		logCommissioningRequest(report)

		val commissioningData = toCommissioningData(report)

		val reportApi = createReportsApi(report.correlationId)
		val call = reportApi.createCommissioningReport(report.sic, report.nfcId, commissioningData)

		// Uses the default error handling, unlike generateZalveNix.
		val response: Response<ResponseBody> = executeCall(call) as Response<ResponseBody>

		// Extract filename from response headers
		// content-disposition
		val fileName = response.headers().values("Content-Disposition")
				.firstOrNull { it.startsWith("attachment;filename=") }
				?.substring(20)

		val inputStream = response.body()!!.byteStream()
		// "attachment;filename=" is 20 characters, so "attachment;filename=a.pdf" yields "a.pdf".
		// File(it).name drops directory parts, so "../a.pdf" becomes "a.pdf". A missing header, an
		// empty name, "." or ".." falls back to commissioning_report.pdf.
		val reportFile = File(context.cacheDir, fileName?.let { File(it).name }
				?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
				?: "commissioning_report.pdf")

		copyStreamToFile(inputStream, reportFile)

		return reportFile
	}

	/**
	 * Sends the template values as data, with metadata holding the language identifier, the
	 * template id and the device's default time zone id, such as "Europe/Zurich". Returns the id
	 * of the created report.
	 */
	fun generateZalveNix(report: GenerateReportRequest): String {

		logGenerateRequest(report)

		val templateData = MidTemplateData().also {
			it.setData(report.templateData.values)
			it.setMetadata(TemplateMetadata().also { meta ->
				meta.setLanguage(report.templateData.language.getLanguageIdentifier())
				meta.setTemplateId(report.templateData.templateId)
				meta.setTimezone(TimeZone.getDefault().id)
			})
		}

		val reportApi = createReportsApi(report.correlationId)
		val call = reportApi.createZalveNix(report.serialNumber, report.sic, report.nfcId, templateData)

		// With processResponse, a 403 for a commissioner user is reported as an unknown device.
		val response: Response<ReportIdentificationDto> =
				executeCall(call) { processResponse(it, report.correlationId) } as Response<ReportIdentificationDto>

		return response.body()!!.id
	}

	/**
	 * Always writes to report.pdf in the cache directory, so each load replaces the previous file.
	 */
	fun loadReport(loadReportRequest: LoadReportRequest): File {

		val reportApi = createReportsApi(loadReportRequest.correlationId)
		// A commissioning type maps to null here, and that null is passed as the report type.
		val call = reportApi.getReport(
				ReportTypeMapper.toApiReportType(loadReportRequest.reportType),
				loadReportRequest.reportId,
				loadReportRequest.sic,
				loadReportRequest.nfcId,
				null
		)

		val response: Response<ResponseBody> = executeCall(call) as Response<ResponseBody>

		val inputStream = response.body()!!.byteStream()
		val reportFile = File(context.cacheDir, "report.pdf")

		copyStreamToFile(inputStream, reportFile)

		return reportFile
	}

	fun listReports(request: GetReportsListRequest): List<ReportDescriptor> {

		val reportApi = createReportsApi(request.correlationId)
		val call = reportApi.getReportList(request.sic, request.nfcId, request.slaveSerial)

		val response: Response<List<ReportIdentificationDto>> =
				executeCall(call) as Response<List<ReportIdentificationDto>>

		// A null body gives an empty list. The filter keeps only types the mapper knows, so the !!
		// after fromApiReportType holds as long as no two app types share an API type.
		return response.body()
			?.filter { ReportTypeMapper.isSupportedReportType(it.reportType) }
			?.map { ReportDescriptor(type = ReportTypeMapper.fromApiReportType(it.reportType)!!, id = it.id) }
			?.toImmutableList()
			.orEmpty()

	}
}
