package ch.evvarix.nfcapp.profile

/**
 * Device property names with a fixed meaning to the app, whatever the profile.
 */
class ProfilePropertyNames {

    /** Properties the app uses for its own bookkeeping on the device, not as configuration values. */
    fun isSpecialPurposeProperty(property: DeviceProperty): Boolean = property.name in SPECIAL_PURPOSE

    companion object {
        const val DEVICE_TYPE = "DeviceType"
        const val DEVICE_MP_SERIAL_NUMBER = "DeviceMpSerialNumber"
        const val MOCK_CRC_UPDATE_AND_RESTART_TRIGGER = "MockCrcUpdateAndRestartTrigger"
        const val MOCK_CLOSED_CRC = "MockClosedCrc"
        const val SELECT_NFC_ACCESS_TYPE = "SelectNfcAccessType"
        const val NFC_DEVICE_POWERED_STATE = "NfcDevicePoweredState"

        private val SPECIAL_PURPOSE = setOf(MOCK_CRC_UPDATE_AND_RESTART_TRIGGER, MOCK_CLOSED_CRC, SELECT_NFC_ACCESS_TYPE, NFC_DEVICE_POWERED_STATE)

        /** Properties that identify a device; they are never taken over from another device. */
        @JvmStatic
        fun fixedPropertyNames(): Set<String> = setOf(DEVICE_TYPE, DEVICE_MP_SERIAL_NUMBER)

        /** Every name with a fixed meaning. */
        @JvmField
        val all: Set<String> = fixedPropertyNames() + SPECIAL_PURPOSE

        /** Written to MockCrcUpdateAndRestartTrigger to make the device update its CRC and reload its configuration. */
        @JvmStatic
        fun mockCrcTriggerValue(): ByteArray = byteArrayOf(0x01)
    }
}
