/*
 * Turns a validator's throwing check into a yes/no answer. If validate returns normally the result
 * is true; any Exception it throws is swallowed and gives false, so the reason is lost.
 */
package app.connection

import app.device.config.DeviceConfiguration
import app.mp.NfcTag

/**
 * Returns whether this validator accepts [targetDevice] for [configurationToWrite].
 */
fun ConfigurationValidator.tryWriteConfiguration(settings: NfcSettings,
                                                 configurationToWrite: DeviceConfiguration,
                                                 targetDevice: DeviceState,
                                                 targetNfcTag: NfcTag?): Boolean {
	return try {
		validate(settings, configurationToWrite, targetDevice, targetNfcTag)
		true
	} catch (e: Exception) {
		false
	}
}
