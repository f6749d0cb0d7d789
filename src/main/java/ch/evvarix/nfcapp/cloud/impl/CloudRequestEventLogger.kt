/*
 * Turns cloud requests into event-log entries for the assistant event log. Each public log call
 * first filters the request by its type through shouldLog. It then renders the request payload
 * into a short text through describePayload. That text goes to the AssistantEventLogEventHandler
 * together with the request's type, error code, error message, correlation id and device serial
 * number.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudHandler
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import app.connection.CloudEventLoggingSettings

class CloudRequestEventLogger(private val eventLogHandler: AssistantEventLogEventHandler) {

    /**
     * Lists are rendered element by element through this same method, so a list of two network
     * devices becomes "[{address, serial}, {address, serial}]". A null payload gives an empty
     * string.
     */
    private fun describePayload(payload: Any?): String = when (payload) {
        is DeviceDataSample -> CloudHandler.toSampleMap(payload, false).toString()
        is DeviceNetworkV2.NetworkDevice -> """{${payload.address}, ${payload.serialNumber}}"""
        is GenerateReportRequest -> describeReportTemplate(payload)
        is List<*> -> payload.map { describePayload(it) }.toString()
        else -> payload?.toString() ?: ""
    }

    /**
     * Only device data, brokered network information and report generation requests are logged.
     * Event log messages and requests without a type are dropped.
     */
    private fun shouldLog(request: CloudRequest): Boolean = when(request.type) {
        CloudRequest.RequestType.DEVICE_DATA,
        CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION,
        CloudRequest.RequestType.GEN_REPORT -> true
        CloudRequest.RequestType.EVENT_LOG_MESSAGE,
        null -> false
    }

    fun describeReportTemplate(request: GenerateReportRequest) =
            """{${request.templateData.templateId}, ${request.templateData.language}}"""

    fun describeRequestPayload(request: CloudRequest) =
            describePayload(request.cloudRequestPayload.getPayload<Any?>())

    fun logRequestEvent(request: CloudRequest, context: CloudEventLoggingSettings.LoggingContext?) {
        if (shouldLog(request)) {
            eventLogHandler.logCloudRequest(
                    describeRequestPayload(request),
                    request.type.toString(),
                    request.eventState.toString(),
                    request.httpErrorCode,
                    request.errorMessage,
                    request.correlationId,
                    request.cloudDevice?.serialNumber ?: "",
                    context)
        }
    }

    /**
     * Unlike logRequestEvent, this passes the fixed CLOUD_UPLOAD event id, no event state and a
     * null context. A missing cloud device still gives an empty serial number.
     */
    fun logCloudUpload(request: CloudRequest) {
        if (shouldLog(request)) {
            eventLogHandler.logCloudEvent(
                    AssistantEventLogEntry.EventId.CLOUD_UPLOAD,
                    describeRequestPayload(request),
                    request.type.toString(),
                    request.httpErrorCode,
                    request.errorMessage,
                    request.correlationId,
                    request.cloudDevice?.serialNumber ?: "",
                    null)
        }
    }
}
