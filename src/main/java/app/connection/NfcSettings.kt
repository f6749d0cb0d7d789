package app.connection

import app.gateway.PeripheralInfo
import app.mp.MpLogin

/**
 * Members with a getter default may be left as they are. isContinueAfterErrorsEnabled, isPowerCheckEnabled,
 * bluetoothConverter, isDebugEnabled and tunnelSettings have no default and must be supplied.
 */
interface NfcSettings {

	/**
	 * Continue after NFC errors: failed properties are tried again and errors are returned, not thrown.
	 */
	val isContinueAfterErrorsEnabled: Boolean

	/**
	 * Enforce to use EEPROM when writing a configuration.
	 */
	val isStrictMode: Boolean
		get() = false

	/**
	 * Enforce to read back the complete EEPROM configuration before writing the device.
	 */
	val isReadBackEnabled: Boolean
		get() = true

	/**
	 * Indicates whether to check that the power is on.
	 */
	val isPowerCheckEnabled: Boolean

	/**
	 * Skip writing data to device and return read data instead.
	 */
	val isDryRun: Boolean
		get() = false

	/**
	 * Verify data written to the EEPROM.
	 */
	val isVerifyEnabled: Boolean
		get() = true

	val bluetoothConverter: PeripheralInfo?

	/**
	 * Indicates whether meta data shall be logged.
	 */
	val isDebugEnabled : Boolean

	/**
	 * Indicates whether a retry shall be executed when an error during communication occurs.
	 */
	val isAutoRetryEnabled: Boolean
		get() = true

	val tunnelSettings: MpLogin?
}
