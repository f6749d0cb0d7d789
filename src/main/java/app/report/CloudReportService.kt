/*
 * Talks to the cloud report back end for a device: it builds request objects from a
 * DeviceConfiguration, runs them through the report executor, and wraps each outcome in
 * CloudResult or ReportIdResult. Every report operation also writes an analytics event through the
 * shared logEvent and logEventWithoutException helpers, with report data or "-" in the data slot.
 * Report requests already stored for a user are read back to count them, collect their correlation
 * IDs and turn the first failed one into a user-facing message. The commissioning path also turns
 * the user's unit preferences into the names sent with the upload sample.
 */
package app.report

import android.content.Context
import app.connection.CloudEventLoggingSettings.LoggingContext
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.cloud.AppSupportedReportType.COMMISSIONING_REPORT
import ch.evvarix.nfcapp.cloud.AppSupportedReportType.MID_REPORT
import ch.evvarix.nfcapp.cloud.CloudDevice
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudHttpException
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.cloud.CloudResult
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.evvarix.nfcapp.cloud.ReportDescriptor
import ch.evvarix.nfcapp.cloud.ReportIdResult
import ch.evvarix.nfcapp.cloud.ReportRepository
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.cloud.RetryStatusCodes
import ch.evvarix.nfcapp.cloud.impl.CloudRequestEventLogger
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper
import ch.evvarix.nfcapp.cloud.impl.ServiceUnavailableException
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningDataRequest
import ch.evvarix.nfcapp.cloud.impl.report.CommissioningGenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.cloud.impl.report.GetReportsListRequest
import ch.evvarix.nfcapp.cloud.impl.report.LoadReportRequest
import ch.evvarix.nfcapp.profile.ProfileException
import ch.evvarix.nfcapp.profile.SlaveType
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.getExactlyOneBrokeredSlaveForType
import ch.ergon.android.util.LogManager
import app.device.config.DeviceConfiguration
import app.cloud.store.CloudRequestRepository
import com.squareup.otto.Bus as EventBus
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.net.HttpURLConnection

/**
 * Implements ReportRepository with no mutable state of its own; stored requests are read from
 * persistenceFacade on each access, so results follow whatever that repository holds at call time.
 */
class CloudReportService(
    private val cloudConnector: CloudConnectorFactory,
    private val persistenceFacade: CloudRequestRepository,
    private val cloudRequestExecutor: ReportService,
    private val eventBus: EventBus,
    private val assistantCloudRequestFactory: CloudRequestBuilder,
    private val networkStateListener: CloudInitializer,
    private val context: Context,
    private val valueMapper: DeviceDataSampleMapper,
    private val applicationPreferences: ApplicationPreferences,
    private val cloudRequestLogEventHandler: CloudRequestEventLogger,
    private val assistantEventLogEventHandler: AssistantEventLogEventHandler
) : ReportRepository {

    override fun downloadCommissioningReport(
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext
    ): CloudResult<File> {
        // Declared outside the try so the failure log can still describe the request; it stays
        // null if anything before its construction throws, and the event then carries "-".
        var commissioningDataRequest: CommissioningDataRequest? = null
        return try {
            val cloudDevice = CloudDevice(deviceConfiguration)
            val dataProfile = deviceConfiguration.profile.dataProfileId!!.cloudRepresentation
            // Uses the configuration's stored timestamp when metadata exists, otherwise the
            // current time, as epoch milliseconds.
            val timeStamp = (deviceConfiguration.metaData?.timestampCopy ?: Date()).time
            val locale = Locale.getDefault().language
            val timeZone = TimeZone.getDefault().id
            // May throw IllegalArgumentException for an unmapped unit; only CloudException is
            // caught here, so that error reaches the caller unlogged.
            val unitMap = buildCommissioningUnitMap()
            val sample = valueMapper.createUploadSample(deviceConfiguration)

            commissioningDataRequest = CommissioningDataRequest(dataProfile, timeStamp, locale, timeZone, unitMap, sample)
            val generateReportRequest = CommissioningGenerateReportRequest(
                cloudDevice.nfcId, cloudDevice.sic, commissioningDataRequest, deviceConfiguration.appId
            )

            val reportFile = cloudRequestExecutor.generateCommissioningReport(generateReportRequest)
            // A null file is still returned as a success value, but without a success event.
            if (reportFile != null) {
                logCommissioningReportSuccess(deviceConfiguration, context, commissioningDataRequest)
            }
            reportFile.success()
        } catch (e: CloudException) {
            logger.error("error creating commissioning report")
            logCommissioningReportFailure(deviceConfiguration, context, commissioningDataRequest, e)
            e.failure()
        }
    }

    /**
     * Returns true once the report request has been posted to the event bus as a one-element
     * array, not once a report exists; only a CloudException while building or wrapping the
     * request yields false.
     */
    override fun isReportAllowed(
        user: CloudUser,
        configuration: DeviceConfiguration,
        reportTemplateData: ReportTemplateData,
        slaveType: SlaveType
    ): Boolean =
        try {
            val request = buildGenerateReportRequest(configuration, reportTemplateData, slaveType)
            val cloudRequest = assistantCloudRequestFactory.createReportRequest(user, request)

            eventBus.post(arrayOf(cloudRequest))
            true
        } catch (e: CloudException) {
            logger.error("Error on scheduling report generation request.", e)
            false
        }

    override fun loadReportsList(
        configuration: DeviceConfiguration,
        slaveType: SlaveType?,
        context: LoggingContext?
    ): CloudResult<List<ReportDescriptor>> = try {
        // A null slave type addresses the device itself; otherwise the profile must yield exactly
        // one brokered slave of that type, and a failure surfaces as ProfileException.
        val cloudDevice = when (slaveType) {
            null -> CloudDevice(configuration)
            else -> CloudDevice(configuration, configuration.profile.getExactlyOneBrokeredSlaveForType(slaveType))
        }
        val getReportsListRequest = GetReportsListRequest(cloudDevice.nfcId, cloudDevice.sic, cloudDevice.serialNumber, configuration.appId)
        cloudRequestExecutor.getReportsList(getReportsListRequest).success()
    } catch (e: ProfileException) {
        logger.error("error loading brokered slave configuration")
        // Failures are written to the event log only when a logging context was supplied; the
        // operation name stands in for the report type and the missing report ID becomes "-".
        if (context != null)
            logLoadReportFailure(configuration, context, null, "loadReportsList", e)
        e.failure()
    } catch (e: CloudException) {
        logger.error("Error loading available reports list with Correlation ID '${configuration.appId}'")
        if (context != null)
            logLoadReportFailure(configuration, context, null, "loadReportsList", e)
        e.failure()
    }

    /**
     * Computed on each read from the stored user's pending report-generation requests; no requests
     * gives an empty string, otherwise the text of the resource chosen by getErrorMessageResId.
     */
    override val baseUrl: String get() {
        val requests = persistenceFacade.findForUser(
            cloudConnector.getStoredUser(),
            CloudRequest::class.java,
            CloudRequest.RequestType.GEN_REPORT
        )
        if (requests.isEmpty()) {
            return ""
        }
        return context.getString(getErrorMessageResId(requests))
    }

    override fun downloadReport(
        configuration: DeviceConfiguration,
        reportId: String,
        reportType: AppSupportedReportType,
        context: LoggingContext
    ): CloudResult<File> = try {
        val cloudDevice = CloudDevice(configuration)
        val loadReportRequest = LoadReportRequest(reportId, cloudDevice.nfcId, cloudDevice.sic, reportType, configuration.appId)
        // Only the executor's CloudException and IOException are handled; an IOException is logged
        // locally but writes no event.
        val reportFile = cloudRequestExecutor.loadReport(loadReportRequest)
        if (reportFile != null) {
            logLoadReportSuccess(configuration, context, reportId, reportType.name)
        }
        reportFile.success()
    } catch (e: CloudException) {
        logger.error("Error loading pdf report with Correlation ID '${configuration.appId}")
        logLoadReportFailure(configuration, context, reportId, reportType.name, e)
        e.failure()
    } catch (e: IOException) {
        logger.error("error saving pdf report to cache dir")
        e.failure()
    }

    /**
     * Recomputed on each read; correlation IDs of the stored user's report-generation requests
     * joined by newlines, skipping nulls, e.g. "a", null, "b" gives "a\nb" and no requests give
     * "".
     */
    override val apiKey: String get() =
            joinCorrelationIds(persistenceFacade.findForUser(cloudConnector.getStoredUser(), CloudRequest::class.java, CloudRequest.RequestType.GEN_REPORT))

    /**
     * Counts every stored report-generation request for the given user regardless of its state.
     */
    override fun getPendingReportCount(user: CloudUser?): Int = persistenceFacade.findForUser(
            user,
            CloudRequest::class.java,
            CloudRequest.RequestType.GEN_REPORT
    ).size

    override fun generateReport(
        configuration: DeviceConfiguration,
        reportTemplateData: ReportTemplateData,
        slaveType: SlaveType,
        context: LoggingContext
    ): ReportIdResult {
        // Kept outside the try so a ProfileException from the brokered-slave lookup, thrown before
        // assignment, is logged with "-" as data.
        var generateReportRequest: GenerateReportRequest? = null
        return try {
            generateReportRequest = buildGenerateReportRequest(configuration, reportTemplateData, slaveType)
            val result = cloudRequestExecutor.generateReport(generateReportRequest)
            // A null result is passed on as a ReportIdResult without logging success or failure.
            if (result != null) {
                logZalveNixSuccess(configuration, context, generateReportRequest)
            }
            ReportIdResult(result)
        } catch (e: CloudException) {
            logger.error("Error on generating report with Correlation ID '${configuration.appId}': ${e.message}")
            logZalveNixFailure(configuration, context, generateReportRequest, e)
            // The flag is true only when the exception maps to CLOUD_DOWN, i.e. an
            // HttpCloudException with status 503.
            ReportIdResult(null, mapExceptionToError(e) == ReportError.CLOUD_DOWN)
        } catch (e: ProfileException) {
            logger.error("error loading brokered slave configuration")
            logZalveNixFailure(configuration, context, generateReportRequest, e)
            ReportIdResult(null, false)
        }
    }

    /**
     * Renders profile ID and language in braces for the event log, e.g. language "de" gives
     * "{<profile>, de}".
     */
    private fun describeCommissioningRequest(commissioningDataRequest: CommissioningDataRequest): String =
        "{${commissioningDataRequest.profileId}, ${commissioningDataRequest.language}}"

    private fun getErrorMessageResId(requests: List<CloudRequest>): Int {
        // Lack of readiness takes priority over any stored request errors.
        if (!networkStateListener.isReady()) {
            return R.string.report_error_not_connected
        }

        // Scans the requests in list order and uses the first one that is in an error state, e.g.
        // a pending request followed by an HTTP_ERROR with 503 yields the CLOUD_DOWN message; if
        // none is in an error state the empty-string resource is used.
        val reportError = requests.mapNotNull(this::mapRequestToError).firstOrNull()
        return reportError?.messageResId ?: R.string.empty
    }

    private fun joinCorrelationIds(requests: List<CloudRequest>): String =
        requests.filter { it.correlationId != null }.map { it.correlationId }.joinToString("\n")

    /**
     * Checked in order, so the first matching type decides; any other CloudException becomes
     * GENERIC_ERROR.
     */
    private fun mapExceptionToError(e: CloudException): ReportError = when (e) {
        is CloudHttpException -> mapAuthErrorCode(e.statusCode)
        is HttpCloudException -> mapHttpErrorCode(e.statusCode)
        else -> ReportError.GENERIC_ERROR
    }

    /**
     * Only the authentication and HTTP error states map to an error; every other state yields null
     * and is skipped by getErrorMessageResId.
     */
    private fun mapRequestToError(cloudRequest: CloudRequest): ReportError? = when {
        cloudRequest.eventState == CloudRequest.EventState.AUTHENTICATION_ERROR -> mapAuthErrorCode(cloudRequest.httpErrorCode)
        cloudRequest.eventState == CloudRequest.EventState.HTTP_ERROR -> mapHttpErrorCode(cloudRequest.httpErrorCode)
        else -> null
    }

    /**
     * Only 401 means INVALID_LOGIN; any other code, null included, is treated as MID_ROLE_MISSING,
     * e.g. 403 gives MID_ROLE_MISSING.
     */
    private fun mapAuthErrorCode(errorCode: Int?): ReportError =
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) ReportError.INVALID_LOGIN else ReportError.MID_ROLE_MISSING

    /**
     * Specific codes are tested before the retry list, so 503 becomes CLOUD_DOWN even if it also
     * appears among the retry codes; e.g. 404 gives UNKNOWN_TEMPLATE, and a code matching nothing
     * gives GENERIC_ERROR.
     */
    private fun mapHttpErrorCode(errorCode: Int?): ReportError = when {
        errorCode == HttpURLConnection.HTTP_UNAVAILABLE -> ReportError.CLOUD_DOWN
        errorCode == HttpURLConnection.HTTP_FORBIDDEN -> ReportError.UNKNOWN_DEVICE
        errorCode == HttpURLConnection.HTTP_BAD_REQUEST -> ReportError.INVALID_REQUEST
        errorCode == HttpURLConnection.HTTP_NOT_FOUND -> ReportError.UNKNOWN_TEMPLATE
        errorCode in RetryStatusCodes.retryCodes -> ReportError.RECOVERABLE_ERROR
        else -> ReportError.GENERIC_ERROR
    }

    /**
     * Shared by isReportAllowed and generateReport; the request always identifies the single
     * brokered slave of the given type, and the lookup throws if the profile has none or several.
     */
    private fun buildGenerateReportRequest(
        deviceConfiguration: DeviceConfiguration,
        reportTemplateData: ReportTemplateData,
        slaveType: SlaveType
    ): GenerateReportRequest {
        val brokeredSlave = deviceConfiguration.profile.getExactlyOneBrokeredSlaveForType(slaveType)
        val device = CloudDevice(deviceConfiguration, brokeredSlave)
        return GenerateReportRequest(
            device.serialNumber,
            device.nfcId,
            device.sic,
            reportTemplateData,
            deviceConfiguration.appId
        )
    }

    /**
     * The single sink for failure events; status code and message come from the exception only
     * when it is a CloudException, otherwise 0 and null are sent, and null data becomes "-".
     */
    private fun logEvent(
        eventId: EventId,
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        commissioningDataRequest: String?,
        reportType: String,
        e: Exception?
    ) {
        assistantEventLogEventHandler.logEvent(
            eventId,
            commissioningDataRequest ?: "-",
            reportType,
            (e as? CloudException)?.statusCode ?: 0,
            (e as? CloudException)?.message,
            deviceConfiguration,
            context
        )
    }

    private fun logCommissioningReportFailure(
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        commissioningDataRequest: CommissioningDataRequest?,
        e: Exception?
    ) {
        // Null when the request was never built, which logEvent records as "-".
        val data = commissioningDataRequest?.let { describeCommissioningRequest(it) }
        val reportType = COMMISSIONING_REPORT.name

        logEvent(EventId.GENERATE_REPORT, deviceConfiguration, context, data, reportType, e)
    }

    private fun logCommissioningReportSuccess(
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        commissioningDataRequest: CommissioningDataRequest
    ) {
        // Success is only logged with a built request, so the description is always available
        // here.
        val data = describeCommissioningRequest(commissioningDataRequest)
        val reportType = COMMISSIONING_REPORT.name

        logEventWithoutException(EventId.GENERATE_REPORT, deviceConfiguration, context, data, reportType)
    }

    /**
     * Logs under GENERATE_REPORT with MID_REPORT as the type; the template description is included
     * only when the request was built.
     */
    private fun logZalveNixFailure(
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        generateReportRequest: GenerateReportRequest?,
        e: Exception
    ) {
        val data = generateReportRequest?.let { cloudRequestLogEventHandler.describeReportTemplate(it) }
        val reportType = MID_REPORT.name

        logEvent(EventId.GENERATE_REPORT, deviceConfiguration, context, data, reportType, e)
    }

    private fun logZalveNixSuccess(
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        generateReportRequest: GenerateReportRequest
    ) {
        val data = cloudRequestLogEventHandler.describeReportTemplate(generateReportRequest)
        val reportType = MID_REPORT.name

        logEventWithoutException(EventId.GENERATE_REPORT, deviceConfiguration, context, data, reportType)
    }

    /**
     * The report ID fills the data slot, so a missing ID appears as "-".
     */
    private fun logLoadReportFailure(deviceConfiguration: DeviceConfiguration, context: LoggingContext, reportId: String?, reportType: String, e: Exception?) {
        logEvent(EventId.LOAD_REPORT, deviceConfiguration, context, reportId, reportType, e)
    }

    private fun logLoadReportSuccess(deviceConfiguration: DeviceConfiguration, context: LoggingContext, reportId: String?, reportType: String) {
        logEventWithoutException(EventId.LOAD_REPORT, deviceConfiguration, context, reportId, reportType)
    }

    /**
     * Counterpart of logEvent for successes: sends only the payload, with no status code or
     * message.
     */
    private fun logEventWithoutException(
        eventId: EventId,
        deviceConfiguration: DeviceConfiguration,
        context: LoggingContext,
        data: String?,
        reportType: String
    ) {
        assistantEventLogEventHandler.logEventPayload(
            eventId,
            data ?: "-",
            reportType,
            deviceConfiguration,
            context
        )
    }

    companion object {
        /**
         * Tagged with the ReportRepository class rather than this implementation.
         */
        private val logger = LogManager.TagLogger(ReportRepository::class.java)

        /**
         * Wraps any receiver as a result value, null included, so a null file from the executor
         * still becomes a success.
         */
        fun <T> T.success(): CloudResult<T> = CloudResult(this)

        // Failures caused by an unavailable service are flagged in the result
        fun <T> Exception.failure(): CloudResult<T> = CloudResult(null, this is ServiceUnavailableException)
    }

    /**
     * Builds one entry per unit category from the current preferences, seven in all, each mapped
     * to the name sent with the commissioning request; e.g. a volume preference of LITER gives
     * "Volume" to "litre".
     */
    fun buildCommissioningUnitMap(): Map<String, String> = mutableMapOf<String, String>().apply {
        // Every branch throws IllegalArgumentException for a preference outside its list, which
        // aborts the whole map; the error message reads the preference a second time.
        put("Volume", when (applicationPreferences.getUnit(Unit.UnitCategory.VOLUME)) {
            Unit.M3 -> "cubicMetre"
            Unit.LITER -> "litre"
            Unit.GALLON -> "gallon"
            Unit.CUBIC_FEET -> "cubicFoot"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.VOLUME)} in category Volume has no mapping for commissioning report units")
        })
        // AirFlow accepts three flow units, while WaterFlow below accepts the same three plus five
        // more.
        put("AirFlow", when (applicationPreferences.getUnit(Unit.UnitCategory.AIR_FLOW)) {
            Unit.M3_PER_HOUR -> "cubicMetrePerHour"
            Unit.CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute"
            Unit.LITERS_PER_SECOND -> "litresPerSecond"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.AIR_FLOW)} in category AirFlow has no mapping for commissioning report units")
        })
        put("WaterFlow", when (applicationPreferences.getUnit(Unit.UnitCategory.WATER_FLOW)) {
            Unit.M3_PER_HOUR -> "cubicMetrePerHour"
            Unit.CUBIC_FEET_PER_MINUTE -> "cubicFootPerMinute"
            Unit.LITERS_PER_SECOND -> "litresPerSecond"
            Unit.M3_PER_MINUTE -> "cubicMetrePerMinute"
            Unit.M3_PER_SECOND -> "cubicMetrePerSecond"
            Unit.GALLONS_PER_MINUTE -> "gallonsPerMinute"
            Unit.LITERS_PER_HOUR -> "litresPerHour"
            Unit.LITERS_PER_MINUTE -> "litresPerMinute"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.WATER_FLOW)} in category WaterFlow has no mapping for commissioning report units")
        })
        put("Pressure", when (applicationPreferences.getUnit(Unit.UnitCategory.PRESSURE)) {
            Unit.PASCAL -> "pascal"
            Unit.BAR -> "bar"
            Unit.POUNDS_PER_SQUARE_INCH -> "poundPerSquareInch"
            Unit.INCH_WATER_COLUMN -> "inchWaterGauge"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.PRESSURE)} in category Pressure has no mapping for commissioning report units")
        })
        put("Temperature", when (applicationPreferences.getUnit(Unit.UnitCategory.TEMPERATURE)) {
            Unit.DEGREE_CELSIUS -> "celsius"
            Unit.DEGREE_FAHRENHEIT -> "fahrenheit"
            Unit.KELVIN -> "kelvin"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.TEMPERATURE)} in category Temperature has no mapping for commissioning report units")
        })
        // The key is "TemperatureDifference" but the preference is read from the TEMPERATURE_DELTA
        // category.
        put("TemperatureDifference", when (applicationPreferences.getUnit(Unit.UnitCategory.TEMPERATURE_DELTA)) {
            Unit.DIFFERENTIAL_CELSIUS -> "differentialCelsius"
            Unit.DIFFERENTIAL_FAHRENHEIT -> "differentialFahrenheit"
            Unit.DIFFERENTIAL_KELVIN -> "differentialKelvin"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.TEMPERATURE_DELTA)} in category TemperatureDelta has no mapping for commissioning report units")
        })
        // Power and Energy also accept ton and British-thermal-unit based units besides the metric
        // ones.
        put("Power", when (applicationPreferences.getUnit(Unit.UnitCategory.POWER)) {
            Unit.WATT -> "watt"
            Unit.KILOWATT -> "kilowatt"
            Unit.MEGAWATT -> "megawatt"
            Unit.TON -> "ton"
            Unit.BRITISH_THERMAL_UNIT_PER_HOUR -> "britishThermalUnitPerHour"
            Unit.KILO_BRITISH_THERMAL_UNIT_PER_HOUR -> "kiloBritishThermalUnitPerHour"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.POWER)} in category Power has no mapping for commissioning report units")
        })
        put("Energy", when (applicationPreferences.getUnit(Unit.UnitCategory.ENERGY)) {
            Unit.JOULE -> "joule"
            Unit.KILOJOULE -> "kilojoule"
            Unit.MEGAJOULE -> "megajoule"
            Unit.GIGAJOULE -> "gigajoule"
            Unit.WATT_HOUR -> "wattHour"
            Unit.KILOWATT_HOUR -> "kilowattHour"
            Unit.MEGAWATT_HOUR -> "megawattHour"
            Unit.TON_HOUR -> "tonHour"
            Unit.BRITISH_THERMAL_UNIT -> "britishThermalUnit"
            Unit.KILO_BRITISH_THERMAL_UNIT -> "kiloBritishThermalUnit"
            else -> throw IllegalArgumentException("unit ${applicationPreferences.getUnit(Unit.UnitCategory.ENERGY)} in category Energy has no mapping for commissioning report units")
        })
    }
}
