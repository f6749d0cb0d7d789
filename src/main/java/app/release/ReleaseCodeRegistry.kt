package app.release

import app.device.config.DeviceConfiguration

/**
 * The release codes the user has entered, asked on behalf of one device configuration.
 */
interface ReleaseCodeRegistry {

    /**
     * The release-code modules of the configuration's UI profile that a valid, unexpired code
     * unlocks, or null when none does.
     */
    fun findEntry(configuration: DeviceConfiguration): Set<String>?

    fun hasValidReleaseCode(configuration: DeviceConfiguration): Boolean

    fun isReleased(configuration: DeviceConfiguration): Boolean

    fun isUnlocked(configuration: DeviceConfiguration): Boolean
}
