package app.connection

import app.device.config.DeviceConfiguration
import app.mp.TagAccessException
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter

/**
 * Only readMemoryBlock declares TagAccessException for Java callers. Kotlin has no checked
 * exceptions, so the other methods may still throw.
 */
interface DeviceMemoryAccess {

	/**
	 * Writes the properties from [config] selected by [propertyFilter] to the connected device.
	 */
	fun writeConfigurationProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter)

	/**
	 * Reads the properties selected by [propertyFilter] from the connected device with
	 * [serialNumber] into [config].
	 */
	fun readConfigurationForDevice(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber?)

	/**
	 * Reads a memory block specified by [modelPoolId] and [length] from the connected device.
	 * [logoutBeforeRead] requests a logout before reading.
	 */
	@Throws(TagAccessException::class)
	fun readMemoryBlock(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean): ByteArray
}
