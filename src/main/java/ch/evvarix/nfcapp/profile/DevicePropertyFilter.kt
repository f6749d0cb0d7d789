package ch.evvarix.nfcapp.profile

/**
 * Selects the device properties an operation (read, write, compare) covers.
 */
fun interface DevicePropertyFilter {

    fun includes(deviceProperty: DeviceProperty): Boolean

    companion object Factory {
        @JvmField
        val ALL_PROPERTIES = DevicePropertyFilter { true }

        @JvmField
        val NO_PROPERTIES = DevicePropertyFilter { false }
    }
}
