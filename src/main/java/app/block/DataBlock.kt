package app.block

import ch.evvarix.nfcapp.profile.DeviceProperty

/**
 * One EEPROM data block of a configuration: its bytes, the EEPROM address of its first byte, and
 * the values of the properties stored in it.
 */
interface DataBlock {
    fun readValue(property: DeviceProperty): Any?

    fun writeValue(property: DeviceProperty, value: Any?)

    fun getBytes(): ByteArray

    fun setBytes(value: ByteArray)

    fun getEepromOffset(): Int
}
