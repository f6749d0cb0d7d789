/*
 * Immutable record of a brokered slave: its type, mirrored serial, mirrored properties and data
 * profile id.
 */
package ch.evvarix.nfcapp.profile

data class BrokeredSlave(
    val slaveType: SlaveType,
    val mirroredSlaveSerial: DeviceProperty,
    val mirroredSlaveDeviceProperties: List<DeviceProperty>,
    val dataProfileId: DataProfileId
)
