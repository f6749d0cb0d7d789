/*
 * Dispatches each CloudRequest by its type to one upload path. Device data samples and broker
 * network lists go to a per-device session from CloudConnectorFactory, event log entries go to the
 * analytics API, and report requests are handed to the factory. Device-data and network uploads
 * are attempted a second time after a CloudHttpException, and a second failure propagates to the
 * caller of handle. Payloads are cast to the type that each request type must carry, so a payload
 * of the wrong type fails with a ClassCastException.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2
import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2.NetworkDevice
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudHandler
import ch.evvarix.nfcapp.cloud.CloudHttpException
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType.DEVICE_DATA
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType.EVENT_LOG_MESSAGE
import ch.evvarix.nfcapp.cloud.CloudRequest.RequestType.GEN_REPORT
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.ergon.android.util.LogManager
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.ObjectWriter
import com.google.common.base.Joiner
import com.google.common.collect.FluentIterable
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CloudUploader (private val cloudConnectorFactory: CloudConnectorFactory) : CloudHandler<CloudRequest> {

    /**
     * Renders only the first sample as a tab-separated timestamp and its JSON data, for logging.
     * It returns an empty string when there are no samples or when JSON serialization fails, so a
     * serialization error does not stop the upload.
     */
    private fun formatSample(data: DeviceDataV2) : String {
        try {
            if (!data.getSamples().isEmpty()) {
                val firstSample = data.getSamples()[0]
                return String.format("%s\t%s", timestampFormat.format(Date(firstSample.getTimestamp())), jsonWriter.writeValueAsString(firstSample.getData()))
            }
        } catch (e: JsonProcessingException) {
            logger.exception(e, "Error converting DeviceDataV2 to Json.")
        }

        return ""
    }

    private fun uploadLogEntry(timestamp: Long, payload: AssistantEventLogEntry) {
        logger.debugChunked("Cloud upload: Uploading log: %s ", payload.toString())
        // cloudApi is asserted non-null with !!, so this throws if the factory has no API.
        cloudConnectorFactory.cloudApi!!.postAnalyticsLog(timestamp, payload)
        logger.debug("Cloud upload: Successful.")
    }

    private fun uploadNetwork(cloudRequest: CloudRequest, network: DeviceNetworkV2) {
        logger.debugChunked("Cloud upload: Uploading device network: %s ",
            FluentIterable.from(network.getDevices())
                .transform { device -> String.format("%s:%s", device!!.getAddress(), device.getSerialNumber()) }
                .join(Joiner.on(", ")))
        // A session is requested for each upload with the request's device and correlation id, and
        // the same correlation id is passed to updateNetwork.
        cloudConnectorFactory.getDeviceSession(cloudRequest.getCloudDevice(), cloudRequest.getCorrelationId()).updateNetwork(network, cloudRequest.getCorrelationId())
        logger.debug("Cloud upload: Successful.")
    }

    private fun uploadDeviceData(cloudRequest: CloudRequest, deviceDataSample: DeviceDataSample) {
        val deviceSession = cloudConnectorFactory.getDeviceSession(cloudRequest.getCloudDevice(), cloudRequest.getCorrelationId())
        // The device info decides whether the sample map is built for an owned device, and a null
        // info counts as no owner.
        val info = deviceSession.getDeviceInfo(cloudRequest.getCorrelationId())

        val deviceData = CloudHandler.buildDeviceData(cloudRequest, CloudHandler.toSampleMap(deviceDataSample, info?.getHasOwner() ?: false))
        logger.debugChunked("Cloud upload: Uploading data: %s ", formatSample(deviceData))
        deviceSession.updateDeviceData(deviceData, cloudRequest.getCorrelationId())
        logger.debug("Cloud upload: Successful.")
    }

    private fun uploadBrokerNetwork(cloudRequest: CloudRequest) {
        // The payload must be a list of NetworkDevice, but only the list type is checked at
        // runtime, not its elements.
        val networkDevices = cloudRequest.getCloudRequestPayload().getPayload() as MutableList<NetworkDevice>
        // The network is built before the try block with fixed broker name, type and display name,
        // so the retry sends the same object.
        val network = DeviceNetworkV2()
        network.setName("broker")
        network.setType("broker")
        network.setDisplayName("Broker")
        network.getDevices().addAll(networkDevices)

        try {
           uploadNetwork(cloudRequest, network)
        } catch (e: CloudHttpException) {
            // if this first upload call fails it is most probably, because the credentials have expired and the upload should be retried
            logger.debug("Cloud upload: Failed. Most likely the device api credentials expired, retrying once. (%s)", e.message)
            // A second CloudHttpException is not caught and propagates out of handle.
            uploadNetwork(cloudRequest, network)
        }
    }

    private fun uploadDeviceSample(cloudRequest: CloudRequest) {
        val deviceDataSample = cloudRequest.getCloudRequestPayload().getPayload() as DeviceDataSample
        try {
            uploadDeviceData(cloudRequest, deviceDataSample)
        } catch (e: CloudHttpException) {
            // if this first upload call fails it is most probably, because the credentials have expired and the upload should be retried
            logger.debug("Cloud upload: Failed. Most likely the device api credentials expired, retrying once. (%s)", e.message)
            // The retry repeats the whole path, including getting the session and the device info
            // again.
            uploadDeviceData(cloudRequest, deviceDataSample)
        }
    }

    private fun uploadEventLog(cloudRequest: CloudRequest) {
        val entry = cloudRequest.getCloudRequestPayload().getPayload() as AssistantEventLogEntry
        val timestamp = cloudRequest.getTimestamp()
        uploadLogEntry(timestamp, entry)
    }

    private fun generateReport(cloudRequest: CloudRequest) {
        // Nothing here retries or logs, so exceptions from the factory propagate unchanged.
        cloudConnectorFactory.generateReport(cloudRequest.getCloudRequestPayload().getPayload() as GenerateReportRequest)
    }

    /**
     * Any request type other than these four throws IllegalArgumentException naming that type.
     */
    override fun handle(request: CloudRequest) {
        when (request.getType()) {
            DEVICE_DATA -> uploadDeviceSample(request)
            BROKERED_NETWORK_INFORMATION -> uploadBrokerNetwork(request)
            EVENT_LOG_MESSAGE -> uploadEventLog(request)
            GEN_REPORT -> generateReport(request)
            else -> throw IllegalArgumentException(String.format("%s is not supported. ", request.getType()))
        }
    }

    /**
     * Used only to build the debug text in formatSample, and the timestamp format uses the US
     * locale with a numeric zone offset.
     */
    private val jsonWriter: ObjectWriter = ObjectMapper().writer()
    private val timestampFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

    companion object {
        private val logger = LogManager.TagLogger(CloudUploader::class.java)
    }
}
