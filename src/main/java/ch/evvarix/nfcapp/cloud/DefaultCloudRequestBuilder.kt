/*
 * Builds CloudRequest objects for full configuration uploads, change uploads, report generation
 * and event log entries. Full and change uploads both go through createUploadRequests. It adds, in
 * this order, a device-data request for the main device, one per brokered slave, and a
 * brokered-network request when slaves exist. All of them carry the merged configuration's
 * metadata timestamp and the app instance id as correlation value. Every request except the report
 * request needs a stored user from cloudConnectorFactory, and without one that request is left out
 * instead of raising an error.
 */
package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceNetworkV2.NetworkDevice
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.cloud.impl.CloudUser
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSampleMapper
import ch.evvarix.nfcapp.cloud.impl.report.GenerateReportRequest
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.ergon.android.util.LogManager.TagLogger
import app.device.config.AppInstanceId
import app.device.config.DeviceConfiguration

class DefaultCloudRequestBuilder constructor(private val valueMapper: DeviceDataSampleMapper,
                                             private val configurationFactory: ConfigurationFactory,
                                             private val cloudConnectorFactory: CloudConnectorFactory) : CloudRequestBuilder {

    companion object {
        private val logger = TagLogger(DefaultCloudRequestBuilder::class.java)
    }


    /**
     * For a full upload the same configuration acts as both the merged view and the upload data,
     * and its own appId is the correlation value.
     */
    override fun createConfigurationRequests(configuration: DeviceConfiguration): List<CloudRequest> {
        return createUploadRequests(configuration, configuration, configuration.appId)
    }

    /**
     * The user comes from the caller here, not from the stored user, so this builder never returns
     * null.
     */
    override fun createReportRequest(user: CloudUser, reportRequest: GenerateReportRequest): CloudRequest {
        val cloudDevice = reportRequest.cloudDevice
        val request = CloudRequest(user, System.currentTimeMillis())
        request.cloudDevice = cloudDevice
        request.type = CloudRequest.RequestType.GEN_REPORT
        request.cloudRequestPayload = CloudPayload(reportRequest)
        // The correlation value comes from the report request itself, not from an app instance id.
        request.correlationIdValue = reportRequest.correlationId.value
        return request
    }

    override fun createChangeRequests(oldConfiguration: DeviceConfiguration,
                                      newConfiguration: DeviceConfiguration, changedDataOnly: Boolean): List<CloudRequest> {
        // The merged configuration supplies device identity and timestamp, while the second
        // configuration, built with changedDataOnly passed through, is the data being uploaded.
        val mergedConfiguration = this.configurationFactory.mergeConfigurations(oldConfiguration, newConfiguration)
        val changedConfiguration = this.configurationFactory.mergeChangedData(oldConfiguration, newConfiguration, changedDataOnly)
        // The correlation value is taken from the old configuration's appId.
        return createUploadRequests(mergedConfiguration, changedConfiguration, oldConfiguration.appId)
    }

    override fun createEventLogRequest(timestamp: Long, content: AssistantEventLogEntry): CloudRequest? {
        // Returns null when no user is stored; event log requests get neither a cloud device nor a
        // correlation value.
        val cloud = cloudConnectorFactory.getStoredUser() ?: return null
        return CloudRequest(cloud, timestamp).apply {
            type = CloudRequest.RequestType.EVENT_LOG_MESSAGE
            cloudRequestPayload = CloudPayload(content)
        }
    }

    private fun createUploadRequests(mergedConfiguration: DeviceConfiguration, uploadConfiguration: DeviceConfiguration, appInstanceId: AppInstanceId): List<CloudRequest> {
        // Without a metadata timestamp the result is empty, including no slave or broker requests.
        val timestamp = mergedConfiguration.metaData?.timestampCopy?.time
                ?: return emptyList()

        val cloudRequestsList = mutableListOf<CloudRequest>()

        //add normal device requests
        val cloudDevice = CloudDevice(mergedConfiguration)
        // The mapper gets both configurations, the upload data and the merged whole, to build the
        // main device sample.
        val mergedSample = createDeviceDataSample(uploadConfiguration, mergedConfiguration)
        val mainDeviceRequest = createDeviceDataRequest(mergedSample, cloudDevice, timestamp, appInstanceId)
        // A null here means no stored user; the slave and broker steps still run and each check
        // for a user again.
        mainDeviceRequest?.let { cloudRequestsList.add(it) }

        // The slave and broker steps read uploadConfiguration, so in a change upload they see the
        // changed configuration rather than the merged one.
        addSlaveDeviceRequests(cloudRequestsList, uploadConfiguration, timestamp, appInstanceId)
        addBrokerRequest(cloudRequestsList, uploadConfiguration, timestamp, appInstanceId)

        return cloudRequestsList
    }

    private fun addSlaveDeviceRequests(slaveDeviceCloudRequests: MutableList<CloudRequest>, configuration: DeviceConfiguration, timestamp: Long, appInstanceId: AppInstanceId) {
        for (slave in configuration.profile.brokeredSlaves) {
            // A CloudException skips only the current slave; the loop goes on with the rest.
            try {
                val cloudDevice = CloudDevice(configuration, slave)

                val subDeviceSample = valueMapper.createBrokeredSample(configuration, slave)
                val slaveRequest = createDeviceDataRequest(subDeviceSample, cloudDevice, timestamp, appInstanceId)
                slaveRequest?.let { slaveDeviceCloudRequests.add(it) }
            } catch (e: CloudException) {
                // A failure is logged as an error for a ready device and only as info otherwise,
                // which the message treats as an unpowered device.
                if (configuration.isReady) {
                    logger.error(e.message)
                } else {
                    logger.info("Creating slave data upload request failed for unpowered device", e.message)
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun addBrokerRequest(cloudRequestsList: MutableList<CloudRequest>, configuration: DeviceConfiguration, timestamp: Long, appInstanceId: AppInstanceId) {
        // create network information request
        val brokeredSlaveProfiles = configuration.profile.brokeredSlaves

        if (brokeredSlaveProfiles.isEmpty()) {
            // If this device doesn't have any brokered slaves, no network information request is needed
            return
        }
        val brokerRecord = NetworkDevice()
        brokerRecord.address = "broker"
        // Without a serial number on the main device, no network request is added.
        val mainSerial = configuration.serialNumber ?: return

        brokerRecord.serialNumber = mainSerial.value

        // Slaves whose mirrored serial property has no value are dropped, values are taken to be
        // either SerialNumber or String, and empty strings are dropped. Example: mirrored values
        // SerialNumber, "" and null give one subdevice entry.
        val brokeredDevicesList = brokeredSlaveProfiles
                .mapNotNull { brokeredSlaveProfile -> configuration.getPropertyValue(brokeredSlaveProfile.mirroredSlaveSerial) }
                // serial numbers are kept, serial strings only when not empty
                .filter { value -> value is SerialNumber || (value as String).isNotEmpty() }
                .map { value ->
                    val networkDevice = NetworkDevice()
                    networkDevice.address = "subdevice"
                    networkDevice.serialNumber = if (value is SerialNumber) value.value else value as String
                    networkDevice
                }

        // The broker record always comes last. Example: two subdevices give a three-entry list
        // with the broker at index 2.
        val completeNetwork= mutableListOf(*brokeredDevicesList.toTypedArray(), brokerRecord)
        val cloudDevice = CloudDevice(configuration)
        val brokeredNetworkRequest = createBrokeredNetworkRequest(completeNetwork, cloudDevice, timestamp, appInstanceId)
        brokeredNetworkRequest?.let { cloudRequestsList.add(it) }
    }

    private fun createDeviceDataRequest(dataSample: DeviceDataSample, cloudDevice: CloudDevice,
                                        timestamp: Long, correlationId: AppInstanceId): CloudRequest? {
        // Returns null when no user is stored, so the caller skips this request.
        val cloud = cloudConnectorFactory.getStoredUser() ?: return null

        return CloudRequest(cloud, timestamp).apply {
            this.cloudDevice = cloudDevice
            cloudRequestPayload = CloudPayload(dataSample)
            type = CloudRequest.RequestType.DEVICE_DATA
            correlationIdValue = correlationId.value
        }
    }

    private fun createBrokeredNetworkRequest(networkDevices: List<NetworkDevice>, cloudDevice: CloudDevice,
                                             timestamp: Long, correlationId: AppInstanceId): CloudRequest? {
        val cloud = cloudConnectorFactory.getStoredUser() ?: return null

        val brokeredNetworkRequest = CloudRequest(cloud, timestamp)
        brokeredNetworkRequest.cloudDevice = cloudDevice
        // The payload is the whole network list, subdevices followed by the broker.
        brokeredNetworkRequest.cloudRequestPayload = CloudPayload(networkDevices)
        brokeredNetworkRequest.type = CloudRequest.RequestType.BROKERED_NETWORK_INFORMATION
        brokeredNetworkRequest.correlationIdValue = correlationId.value

        return brokeredNetworkRequest
    }


    /**
     * Delegates to the mapper, passing the upload data first and the merged configuration second.
     */
    private fun createDeviceDataSample(uploadConfiguration: DeviceConfiguration,
                                       mergedConfiguration: DeviceConfiguration): DeviceDataSample {
        return valueMapper.createUploadSample(uploadConfiguration, mergedConfiguration)
    }
}
