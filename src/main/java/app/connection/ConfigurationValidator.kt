package app.connection

import app.device.config.DeviceConfiguration
import app.mp.NfcTag

/**
 * Decides before a write whether the configuration may be written to the device found on the tag;
 * throws a [ConfigurationException] (with its remedy) when not.
 */
interface ConfigurationValidator {
    @Throws(ConfigurationException::class)
    fun validate(settings: NfcSettings, configurationToWrite: DeviceConfiguration, targetDevice: DeviceState, targetNfcTag: NfcTag?)

    companion object {
        private val NO_VALIDATION = object : ConfigurationValidator {
            override fun validate(settings: NfcSettings, configurationToWrite: DeviceConfiguration, targetDevice: DeviceState, targetNfcTag: NfcTag?) {}
        }

        /** The device must be of the type (header and data version) of the configuration's profile. */
        @JvmStatic
        fun createDefault(): ConfigurationValidator = ProfileMatchChecker

        /** Every device is accepted. */
        @JvmStatic
        fun noValidation(): ConfigurationValidator = NO_VALIDATION
    }
}
