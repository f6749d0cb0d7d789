package ch.evvarix.nfcapp.profile

import app.device.config.DeviceConfiguration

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

        /** The properties changed (dirty) in the configuration, i.e. those a write must send. */
        @JvmStatic
        fun getDirtyPropertyFilter(configuration: DeviceConfiguration): DevicePropertyFilter =
            DevicePropertyFilter { configuration.isPropertyDirty(it) }
    }
}
