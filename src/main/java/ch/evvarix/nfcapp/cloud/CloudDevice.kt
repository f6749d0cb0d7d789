package ch.evvarix.nfcapp.cloud

import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.BrokeredSlave

/**
 * A device as the cloud knows it (SIC, NFC id, serial number, registration data; a brokered slave
 * also names its broker's serial number), stored as JSON with each queued request.
 */
data class CloudDevice(
    val sic: String?,
    val nfcId: String?,
    val serialNumber: String?,
    val registrationData: CloudRegistrationData?,
    val brokerSerialNumber: String?
) {
    /**
     * The device a configuration was read from: its SIC property (null where its profile has none),
     * the NFC tag's id and its serial number; registration data where its profile has a data profile.
     */
    constructor(configuration: DeviceConfiguration) : this(
        configuration.profile.getPropertyByName(SIC_PROPERTY)?.let { configuration.getPropertyValue(it) }?.toString(),
        configuration.metaData?.tagUUID,
        configuration.serialNumber?.value,
        configuration.profile.dataProfileId?.let { CloudRegistrationData.fromConfiguration(configuration) },
        null
    )

    /**
     * A brokered slave of the configuration's device, known by its mirrored serial number.
     *
     * @throws CloudException when the slave's serial number is not known
     */
    constructor(configuration: DeviceConfiguration, slave: BrokeredSlave) : this(
        null,
        null,
        slaveSerialNumber(configuration, slave),
        CloudRegistrationData.fromBrokeredSlave(slave),
        configuration.serialNumber?.value
    )

    companion object {
        const val SIC_PROPERTY = "sic"

        private fun slaveSerialNumber(configuration: DeviceConfiguration, slave: BrokeredSlave): String {
            val value = configuration.getPropertyValue(slave.mirroredSlaveSerial)
            val serial = if (value is SerialNumber) value.value else value as String?
            if (serial.isNullOrEmpty()) {
                throw CloudException("No serial number of the brokered slave ${slave.mirroredSlaveSerial}")
            }
            return serial
        }
    }
}
