package app.mp

import app.connection.DeviceMemoryAccess
import app.connection.NfcSettings
import app.device.config.DeviceConfiguration
import app.release.ReleaseCodeRegistry
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter

/** The settings, release codes and tunnel memory the NFC tests build the scan path with. */
object NfcTestDoubles {
    val settings = object : NfcSettings {
        override val isLoggingEnabled = false
        override val isPowerCheckEnabled = false
        override val eepromCrcCache = null
        override val isDebugEnabled = false
        override val tunnelSettings = null
    }
    val releaseCodes = object : ReleaseCodeRegistry {
        override fun findEntry(configuration: DeviceConfiguration): Set<String>? = null
        override fun hasValidReleaseCode(configuration: DeviceConfiguration) = false
        override fun isReleased(configuration: DeviceConfiguration) = false
        override fun isUnlocked(configuration: DeviceConfiguration) = false
    }
    /** Reached only over an open MP tunnel with a header offset; not on the simulated devices the tests read. */
    val noTunnelMemory = object : DeviceMemoryAccess {
        override fun writeConfigurationProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter) = throw UnsupportedOperationException()
        override fun writeConfigurationForDevice(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber?) {}
        override fun readMemoryBlock(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean) = throw UnsupportedOperationException()
    }
}
