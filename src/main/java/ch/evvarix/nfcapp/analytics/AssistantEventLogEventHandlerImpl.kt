/*
 * Turns app, workflow, NFC tag and cloud upload events into AssistantEventLogEntry records and
 * hands each one to the AnalyticsPublisher. Every public method starts from newBaseEntryBuilder,
 * which samples app version, build fields, free memory and storage, and login state at that
 * moment, then adds event-specific fields. Device and tag details come from
 * applyConfigurationDetails, which merges a DeviceConfiguration with an optional TagStatus. Cloud
 * upload outcomes are recorded as a CloudException whose message holds the request type, HTTP code
 * and payload, and mapErrorCode turns the root cause of a failure into an ErrorId. Each public
 * call builds and publishes exactly one entry.
 */
package ch.evvarix.nfcapp.analytics

import android.content.Context
import android.nfc.TagLostException
import android.os.Build
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException
import app.connection.ConfigurationException
import app.connection.CloudEventLoggingSettings.LoggingContext
import app.core.Preferences
import app.device.config.AppInstanceId
import app.device.config.DeviceConfiguration
import app.mp.DeviceIoException
import app.mp.EepromCrcException
import app.mp.NfcException
import app.mp.TagStatus
import app.mp.TagVendor
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.ErrorId
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry.EventId
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.profile.UnsupportedDeviceException
import com.google.common.base.Strings
import com.google.common.base.Throwables
import java.util.Date

/**
 * Here the context parameter is the Android Context; the context parameters of the log methods are
 * LoggingContext values.
 */
class AssistantEventLogEventHandlerImpl (private val assistantEventLogClient : AnalyticsPublisher,
                                         private val applicationAdvisor : Preferences,
      private val context : Context,
      private val cloudConnectorFactory : CloudConnectorFactory) : AssistantEventLogEventHandler {

  /**
   * Fetched once at construction; its converter and debug fields are read again for every entry in
   * newBaseEntryBuilder.
   */
  private val preferences : ApplicationPreferences = applicationAdvisor.getPreferences()

  companion object {
    // Taken when the class is loaded; crash and upload durations are measured from here
    private val startTimeMillis = System.currentTimeMillis()
  }

  /**
   * Duration is measured from class load, and the request details travel as an exception message:
   * type "SYNC", code 500 and a null message give "CloudUpload request (type: SYNC) failed
   * (httpErrorCode: 500 - errorMessage: ). Payload:(...)".
   */
  private fun buildFailedUploadEntry(eventId: EventId,
                                     payload: String,
                                     eventType: String,
                                     httpErrorCode: Int,
                                     errorMessage: String?,
                                     loggingContext: LoggingContext?): AssistantEventLogEntry.Builder {
    val now = Date()
    val content = "CloudUpload request (type: $eventType) failed (httpErrorCode: $httpErrorCode - errorMessage: ${errorMessage ?: ""}). Payload:($payload)"

      return newBaseEntryBuilder()
              .withEventId(eventId)
              .withEventTimestamp(now)
              .withEventDuration(now.time - startTimeMillis)
              .withException(CloudException(content))
              .withContext(loggingContext?.value)
              .withHttpStatus(httpErrorCode)
              .withSuccess(false)
  }

  /**
   * Uses the same message layout as a failure, but it sets success to true and sets no HTTP status
   * or duration.
   */
  private fun buildSucceededUploadEntry(eventId: EventId,
                                        payload: String,
                                        eventType: String,
                                        loggingContext: LoggingContext?): AssistantEventLogEntry.Builder {
      val now = Date()
      val content = "CloudUpload request (type: $eventType) succeeded. Payload:($payload)"

      return newBaseEntryBuilder()
              .withEventId(eventId)
              .withEventTimestamp(now)
              .withException(CloudException(content))
              .withContext(loggingContext?.value)
              .withSuccess(true)
  }

  /**
   * A fresh builder is made per entry, so free heap, storage and logged-in status reflect the
   * moment of the event, not the moment of construction.
   */
  private fun newBaseEntryBuilder() : AssistantEventLogEntry.Builder {
    // A missing converter and a converter with a null address both give an empty address string.
    val peripheralInfo = preferences.bluetoothConverter
    // A null package manager or installer name is recorded as UNKNOWN.
    return AssistantEventLogEntry.Builder()
            .withAppVersion(applicationAdvisor.getAppVersion(""))
            .withDebugMode(preferences.isDebugEnabled)
            .withBluetoothConverterAddress(if (peripheralInfo != null) Strings.nullToEmpty(peripheralInfo.address) else "")
            .withManufacturer(Build.MANUFACTURER)
            .withModel(Build.MODEL)
            .withBrand(Build.BRAND)
            .withDevice(Build.DEVICE)
            .withOsVersion(System.getProperty("os.version"))
            .withInstallationSource(context.packageManager?.getInstallerPackageName(context.packageName) ?: "UNKNOWN")
            .withSdkVersion(Build.VERSION.SDK_INT.toString())
            .withFreeNativeHeapMB(availableNativeHeap(MemoryUnit.MB))
            .withFreeInternStorageMB(availableInternalStorage(MemoryUnit.MB))
            .withFreeExternStorageMB(availableExternalStorage(context, MemoryUnit.MB))
            .withUserLoggedIn(cloudConnectorFactory.isConnected())
  }

  /**
   * Used for NFC workflow steps. Success defaults to whether a configuration was supplied, and the
   * timestamp is the caller's start time (possibly null) rather than now.
   */
  private fun buildContextEntryBuilder(configuration: DeviceConfiguration?,
                                       mpTunnelCheckResult: TagStatus?,
                                       eventStartTime: Date?, eventDurationMillis: Long,
                                       eventId: EventId,
                                       nfcTagVendor: TagVendor?,
                                       loggingContext: LoggingContext?) : AssistantEventLogEntry.Builder {

    return applyConfigurationDetails(newBaseEntryBuilder(), configuration, mpTunnelCheckResult)
            .withEventId(eventId)
            .withEventTimestamp(eventStartTime)
            .withSuccess(configuration != null)
            .withEventDuration(eventDurationMillis)
            .withNfcType(nfcTagVendor)
            .withContext(loggingContext?.value)
  }

  /**
   * No tag status is passed, so tag-only fields stay null. The timestamp is now, and success is
   * left for callers to set.
   */
  private fun buildWorkflowEntryBuilder(configuration: DeviceConfiguration,
                                        eventId: EventId,
                                        loggingContext: LoggingContext) : AssistantEventLogEntry.Builder {
    return applyConfigurationDetails(newBaseEntryBuilder(), configuration)
            .withEventId(eventId)
            .withEventTimestamp(Date())
            .withContext(loggingContext.value)
  }

  /**
   * A null throwable gives null. Otherwise only the innermost cause is classified, so a
   * TagLostException wrapped in another exception still yields TAG_LOST.
   */
  private fun mapErrorCode(ex: Throwable?): ErrorId? {
    val reason = if (ex != null) Throwables.getRootCause(ex) else null

    return reason?.let {
      // Branches are tried top to bottom, so a cause matching several types takes the first
      // ErrorId; unmatched types become UNKNOWN.
      when (it) {

        is TagLostException, is DeviceIoException -> ErrorId.TAG_LOST
        is EepromCrcException -> ErrorId.CRC_FAILURE
        is UnsupportedDeviceException -> ErrorId.UNSUPPORTED_DEVICE
        is NfcException -> ErrorId.VALUES_NOT_READ_OR_WRITTEN
        is NFCChipException, is BLECommunicationException, is ConverterException -> ErrorId.BLE_ERROR

        is ConfigurationException -> {
          // The remedy hint decides the id. WRONG_DEVICE and USE_NEW_DEVICE share one id, and any
          // other hint counts as values not read or written.
          when (it.hint) {
            ConfigurationException.ErrorRemedy.WRONG_DEVICE, ConfigurationException.ErrorRemedy.USE_NEW_DEVICE -> ErrorId.WRONG_DEVICE
            ConfigurationException.ErrorRemedy.WRONG_DEVICE_TYPE -> ErrorId.WRONG_DEVICE_TYPE
            ConfigurationException.ErrorRemedy.WRONG_POWER_STATE -> ErrorId.WRONG_POWER_STATE
            else -> ErrorId.VALUES_NOT_READ_OR_WRITTEN
          }
        }

        else -> ErrorId.UNKNOWN

      }
    }
  }

  private fun applyConfigurationDetails(entry: AssistantEventLogEntry.Builder,
                                        configuration: DeviceConfiguration?,
                                        mpTunnelCheckResult: TagStatus? = null) : AssistantEventLogEntry.Builder {

    // The serial comes from the configuration first and falls back to the tag, so a null
    // configuration with a tag serial still logs the tag serial.
    val serialNumber = configuration?.serialNumber?.value ?: mpTunnelCheckResult?.serialNumber?.orNull()?.value
    // Tunnel state uses the opposite precedence: a tag check result wins over the configuration's
    // power metadata.
    val mpTunnelState = mpTunnelCheckResult?.state ?: configuration?.metaData?.power
    val deviceProfile = configuration?.profile
    val correlationId = configuration?.appId?.value
    // Protocol version and firmware exist only with a tag check result, so they are null when
    // mpTunnelCheckResult keeps its null default.
    val nfcProtocolVersion = mpTunnelCheckResult?.tag?.protocolVersion?.toByte()
    val firmwareVersion = mpTunnelCheckResult?.details?.orNull()?.toString()

    return entry
            .withSerialNumber(serialNumber)
            .withCorrelationId(correlationId)
            .withDeviceProfileSource(deviceProfile?.source)
            .withDeviceHeaderVersion(deviceProfile?.headerVersion)
            .withDeviceDataVersion(deviceProfile?.dataVersion)
            .withDeviceType(configuration?.title)
            .withNfcProtocolVersion(nfcProtocolVersion)
            .withMpTunnelState(mpTunnelState)
            .withDeviceFirmware(firmwareVersion)
  }

  /**
   * Records a failed upload and adds configuration details without tag data.
   */
  override fun logEvent(eventId: EventId,
                        payload: String,
                        eventType: String,
                        httpErrorCode: Int,
                        errorMessage: String?,
                        configuration: DeviceConfiguration,
                        context: LoggingContext?) {
    val failureEntry = applyConfigurationDetails(buildFailedUploadEntry(eventId, payload, eventType, httpErrorCode, errorMessage, context), configuration).build()
    assistantEventLogClient.publish(failureEntry)
  }

  /**
   * Records a crash with no configuration; its duration is the time since class load.
   */
  override fun logException(e: Throwable) {
    val now = Date()
    val exceptionEntry = newBaseEntryBuilder()
            .withEventId(EventId.APP_CRASHED)
            .withEventTimestamp(now)
            .withEventDuration(now.time - startTimeMillis)
            .withException(e)
            .build()
    assistantEventLogClient.publish(exceptionEntry)
  }

  /**
   * Works like logException, except that the caller chooses the event id.
   */
  override fun logEventException(eventId : EventId, e: Throwable) {
    val now = Date()
    val uncaughtExceptionEntry = newBaseEntryBuilder()
            .withEventId(eventId)
            .withEventTimestamp(now)
            .withEventDuration(now.time - startTimeMillis)
            .withException(e)
            .build()
    assistantEventLogClient.publish(uncaughtExceptionEntry)
  }

  override fun logStart(configuration: DeviceConfiguration, context: LoggingContext) {
    val workflowEntry = buildWorkflowEntryBuilder(configuration, EventId.WORKFLOW_STARTED, context).build()
    assistantEventLogClient.publish(workflowEntry)
  }

  /**
   * withSuccess(false) is called after buildContextEntryBuilder's configuration-based value, so
   * the step is marked failed even with a configuration. A null exception gives a null error id.
   */
  override fun logEventEnd(configuration: DeviceConfiguration?,
                           exception: Exception?,
                           mpTunnelCheckResult: TagStatus?,
                           startTime: Date?,
                           duration: Long,
                           eventId: EventId,
                           nfcChipType: TagVendor?,
                           context: LoggingContext?) {

    val errorCode = mapErrorCode(exception)
    val failureEntry = buildContextEntryBuilder(configuration, mpTunnelCheckResult, startTime, duration, eventId, nfcChipType, context)
            .withSuccess(false)
            .withErrorId(errorCode)
            .withException(exception)
            .build()

    assistantEventLogClient.publish(failureEntry)
  }

  /**
   * Carries only base device data plus the nickname and score, with no configuration or logging
   * context.
   */
  override fun logHighScore(nickname: String, highScore: Int) {
    val highScoreEntry = newBaseEntryBuilder()
            .withEventId(EventId.EASTER_EGG_HIGH_SCORE)
            .withEventTimestamp(Date())
            .withScoreNickName(nickname)
            .withScoreValue(highScore)
            .build()
    assistantEventLogClient.publish(highScoreEntry)
  }

  /**
   * Begin marker with duration 0 and no tag data or logging context; it is marked successful even
   * without a configuration.
   */
  override fun logEventBegin(configuration: DeviceConfiguration?, startTime: Date, eventId: EventId) {
    val beginEntry = buildContextEntryBuilder(configuration, null, startTime, 0L, eventId, null, null)
            .withSuccess(true)
            .build()
    assistantEventLogClient.publish(beginEntry)
  }

  /**
   * Records the tag check as successful whether or not a configuration was supplied.
   */
  override fun logTunnelCheck(configuration: DeviceConfiguration?,
                              mpTunnelCheckResult: TagStatus?,
                              startTime: Date?,
                              duration: Long,
                              eventId: EventId,
                              nfcChipType: TagVendor?,
                              context: LoggingContext?) {
    val successEntry = buildContextEntryBuilder(configuration, mpTunnelCheckResult, startTime, duration, eventId, nfcChipType, context)
    val entry = successEntry
            .withSuccess(true)
            .build()

    assistantEventLogClient.publish(entry)
  }

  /**
   * Unlike logOutcome and logEventResult, this sets no success flag.
   */
  override fun logConfigured(configuration: DeviceConfiguration, context: LoggingContext) {
    val cancelled = buildWorkflowEntryBuilder(configuration, EventId.WORKFLOW_CANCELLED, context).build()
    assistantEventLogClient.publish(cancelled)
  }

  override fun logEventResult(eventId: EventId,
                              success: Boolean,
                              configuration: DeviceConfiguration,
                              context: LoggingContext) {
   val entry = buildWorkflowEntryBuilder(configuration, eventId, context)
           .withSuccess(success)
           .build()

    assistantEventLogClient.publish(entry)
  }

  /**
   * Records a successful upload, with configuration details added as in logEvent.
   */
  override fun logEventPayload(eventId: EventId,
                               payload: String,
                               eventType: String,
                               configuration: DeviceConfiguration,
                               context: LoggingContext?) {
    val deviceConfiguredEntry = applyConfigurationDetails(buildSucceededUploadEntry(eventId, payload, eventType, context), configuration).build()

    assistantEventLogClient.publish(deviceConfiguredEntry)
  }

  /**
   * Built directly from the base builder with the cloud-side serial string. No configuration,
   * success flag or duration is set.
   */
  override fun logCloudRequest(payload: String,
                               eventType: String,
                               requestState: String,
                               httpErrorCode: Int,
                               errorMessage: String?,
                               correlationId: AppInstanceId?,
                               cloudDeviceSerialNumber: String,
                               context: LoggingContext?) {
    val now = Date()
    val content = "CloudUpload request (type: $eventType) deleted (state: $requestState, httpErrorCode: $httpErrorCode - errorMessage: ${errorMessage ?: ""}). Payload:($payload)"
    val deletedRequest = newBaseEntryBuilder()
            .withEventId(EventId.CLOUD_REQUEST_DELETED)
            .withEventTimestamp(now)
            .withSerialNumber(cloudDeviceSerialNumber)
            .withException(CloudException(content))
            .withContext(context?.value)
            .withHttpStatus(httpErrorCode)
            .withCorrelationId(correlationId?.value)
            .build()

    assistantEventLogClient.publish(deletedRequest)
  }

  /**
   * Identified by cloud serial and correlation id instead of a DeviceConfiguration, so profile and
   * tag fields stay unset.
   */
  override fun logCloudEvent(eventId: EventId,
                             payload: String,
                             eventType: String,
                             httpErrorCode: Int,
                             errorMessage: String?,
                             correlationId: AppInstanceId?,
                             cloudDeviceSerialNumber: String,
                             context: LoggingContext?) {
    val rejectedUpload = buildFailedUploadEntry(eventId, payload, eventType, httpErrorCode, errorMessage, context)
            .withSerialNumber(cloudDeviceSerialNumber)
            .withCorrelationId(correlationId?.value)
            .build()

    assistantEventLogClient.publish(rejectedUpload)
  }

  /**
   * Uses the caller's success flag as given.
   */
  override fun logOutcome(success: Boolean, configuration: DeviceConfiguration, context: LoggingContext) {
    val completionEntry = buildWorkflowEntryBuilder(configuration, EventId.WORKFLOW_COMPLETED, context)
            .withSuccess(success)
            .build()
    assistantEventLogClient.publish(completionEntry)
  }

}
