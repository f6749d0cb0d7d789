package ch.evvarix.nfcapp.cloud

import ch.evvarix.cloud.server.deviceapi.v2.to.DeviceDataV2
import ch.evvarix.nfcapp.cloud.impl.DeviceDataSample
import java.util.LinkedList

/**
 * CloudHandler provides shared helpers and interface for cloud request handling.
 */
interface CloudHandler<T : CloudRequest> {

    /** Handles a single cloud request of type [T]. */
    fun handle(request: T)

    /** Helpers for mapping device data samples into cloud DTOs. */
    companion object {
        /**
         * Maps a DeviceDataSample into a cloud sample map and dropping private data if needed.
         *
         * @param deviceDataSample The recorded sample data
         * @param deviceHasOwner True: all data will be exported; False: no private data will be exported
         */
        fun toSampleMap(
            deviceDataSample: DeviceDataSample,
            deviceHasOwner: Boolean
        ): Map<String, Any?> =
            deviceDataSample.values
                .filter { deviceHasOwner || !it.value.isPrivacyRelevant }
                .mapValues { it.value.sample }

        /** Build a DeviceDataV2 payload from a device sample map and a request. */
        fun buildDeviceData(request: CloudRequest, deviceData: Map<String, Any?>) =
             DeviceDataV2().apply {
                // Send time is the moment the payload is built, separate from the sample
                // timestamp, which comes from the request.
                sendtime = System.currentTimeMillis()
                // Each payload always holds exactly one sample.
                samples = LinkedList<DeviceDataV2.Sample>().apply {
                    add(DeviceDataV2.Sample().apply {
                        timestamp = request.timestamp
                        this.data = deviceData
                    })
                }
                // Left null when the device has no registration data or no data profile id.
                dataProfile = request.getCloudDevice().registrationData?.dataProfileId?.cloudRepresentation
            }
    }
}
