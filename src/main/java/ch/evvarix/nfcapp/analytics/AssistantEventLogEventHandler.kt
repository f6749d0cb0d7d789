/*
 * Declares the logging hooks for cloud requests, events, tunnel checks and outcomes. Every method
 * has an empty default body, so an implementation overrides only the hooks it needs and the others
 * do nothing. DEFAULT overrides none of them, so every call on it is a no-op.
 */
package ch.evvarix.nfcapp.analytics

import app.connection.CloudEventLoggingSettings.LoggingContext
import app.device.config.AppInstanceId
import app.device.config.DeviceConfiguration
import app.mp.TagStatus
import app.mp.TagVendor
import java.util.Date

interface AssistantEventLogEventHandler {
    fun logCloudEvent(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: AppInstanceId?,
        cloudDeviceSerialNumber: String,
        context: LoggingContext?
    ) {
    }

    /**
     * This differs from logCloudEvent by taking a requestState string instead of an event id.
     */
    fun logCloudRequest(
        payload: String,
        eventType: String,
        requestState: String,
        httpErrorCode: Int,
        errorMessage: String?,
        correlationId: AppInstanceId?,
        cloudDeviceSerialNumber: String,
        context: LoggingContext?
    ) {
    }

    fun logEventException(eventId: AssistantEventLogEntry.EventId, e: Throwable) {}

    fun logEvent(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        httpErrorCode: Int,
        errorMessage: String?,
        configuration: DeviceConfiguration,
        context: LoggingContext?
    ) {
    }

    fun logEventResult(eventId: AssistantEventLogEntry.EventId, success: Boolean, configuration: DeviceConfiguration, context: LoggingContext) {}
    fun logEventBegin(configuration: DeviceConfiguration?, startTime: Date, eventId: AssistantEventLogEntry.EventId) {}
    /**
     * This pairs with logEventBegin through the same startTime and eventId. Here configuration and
     * startTime may be null, and duration is passed in rather than computed.
     */
    fun logEventEnd(
        configuration: DeviceConfiguration?,
        exception: Exception?,
        mpTunnelCheckResult: TagStatus?,
        startTime: Date?,
        duration: Long,
        eventId: AssistantEventLogEntry.EventId,
        nfcChipType: TagVendor?,
        context: LoggingContext?
    ) {
    }

    /**
     * This takes the same values as logEventEnd except the exception.
     */
    fun logTunnelCheck(
        configuration: DeviceConfiguration?,
        mpTunnelCheckResult: TagStatus?,
        startTime: Date?,
        duration: Long,
        eventId: AssistantEventLogEntry.EventId,
        nfcChipType: TagVendor?,
        context: LoggingContext?
    ) {
    }

    fun logStart(configuration: DeviceConfiguration, context: LoggingContext) {}
    fun logConfigured(configuration: DeviceConfiguration, context: LoggingContext) {}
    fun logOutcome(success: Boolean, configuration: DeviceConfiguration, context: LoggingContext) {}
    fun logEventPayload(
        eventId: AssistantEventLogEntry.EventId,
        payload: String,
        eventType: String,
        configuration: DeviceConfiguration,
        context: LoggingContext?
    ) {
    }

    fun logHighScore(nickname: String, highScore: Int) {}
    fun logException(e: Throwable) {}

    companion object {
        @JvmField
        val DEFAULT: AssistantEventLogEventHandler = object : AssistantEventLogEventHandler {}
    }
}
