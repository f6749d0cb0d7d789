package app.device.eeprom

/**
 * Where the device data lives in the NXP tag memory: from the first user page (the TLV area) on.
 */
class EepromConfig private constructor(private val startPage: Int, private val size: Int) {

    /** First page of the user memory. */
    fun startPage(): Int = startPage

    /** Size of the user memory in bytes. */
    fun size(): Int = size

    companion object {
        private val instance = EepromConfig(4, 888)

        @JvmStatic
        fun getInstance(): EepromConfig = instance
    }
}
