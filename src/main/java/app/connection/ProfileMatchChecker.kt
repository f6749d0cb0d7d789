/*
 * Validator that rejects a write when the device type derived from the configuration's profile
 * differs from the one built from the target's header and data versions. It then throws
 * WrongDeviceTypeException naming both; the settings and tag are ignored.
 */
package app.connection

import app.connection.ConfigurationException.WrongDeviceTypeException
import app.device.config.DeviceConfiguration
import app.mp.NfcTag
import ch.evvarix.nfcapp.model.ui.DhvDdv

internal object ProfileMatchChecker : ConfigurationValidator {
	@Throws(WrongDeviceTypeException::class)
	override fun validate(settings: NfcSettings, configurationToWrite: DeviceConfiguration, targetDevice: DeviceState, targetNfcTag: NfcTag?) {
		val targetProfile = configurationToWrite.profile
		val expectedDeviceType = DhvDdv(targetProfile)
		val actualDeviceType = DhvDdv(targetDevice.deviceVersion.headerVersion, targetDevice.deviceVersion.dataVersion)
		if (expectedDeviceType != actualDeviceType) {
			throw WrongDeviceTypeException(expectedDeviceType.toString(), actualDeviceType.toString())
		}
	}
}
