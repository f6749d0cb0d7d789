/*
 * Validator that accepts only devices with a known serial number that is not disallowed and whose
 * header/data version pair is in the compatible set. validate only delegates to
 * checkDeviceAllowed.
 */
package app.connection

import app.connection.ConfigurationException.ErrorRemedy
import app.connection.ConfigurationException.WrongDeviceTypeException
import app.device.config.DeviceConfiguration
import app.mp.NfcTag
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.DhvDdv

data class RestrictedDeviceSet(
		private val disallowedSerialNumbers: List<SerialNumber>,
		private val compatibleVersions: Set<DhvDdv>,
) : ConfigurationValidator {
	@Throws(ConfigurationException::class)
	fun checkDeviceAllowed(targetDevice: DeviceState) {
		// A null serial number is rejected just like a disallowed one, with remedy USE_NEW_DEVICE,
		// before the version check runs.
		if (targetDevice.serialNumber == null || targetDevice.serialNumber in disallowedSerialNumbers) {
			throw ConfigurationException("Disallowed device ${targetDevice.serialNumber} (disallowed: $disallowedSerialNumbers)",
					ErrorRemedy.USE_NEW_DEVICE)
		}

		val actualDeviceType = DhvDdv(targetDevice.deviceVersion.headerVersion, targetDevice.deviceVersion.dataVersion)
		if (actualDeviceType !in compatibleVersions) {
			// The compatible versions are sorted for the message, so its order does not depend on
			// set iteration.
			throw WrongDeviceTypeException(compatibleVersions.sortedWith(DhvDdv.comparator()).toString(), actualDeviceType.toString())
		}
	}

	@Throws(ConfigurationException::class)
	override fun validate(settings: NfcSettings, configurationToWrite: DeviceConfiguration, targetDevice: DeviceState, targetNfcTag: NfcTag?) {
		checkDeviceAllowed(targetDevice)
	}
}
