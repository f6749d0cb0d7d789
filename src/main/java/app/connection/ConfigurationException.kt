/*
 * IOException carrying an ErrorRemedy hint that tells callers what the user might do next.
 * Wrong-device and wrong-device-type errors are subclasses that also keep the expected and actual
 * values. The secondary constructors either take the cause's toString as the message or take no
 * cause.
 */
package app.connection

import java.io.IOException

open class ConfigurationException(msg: String?, cause: Exception?, val hint: ErrorRemedy) : IOException(msg, cause) {

	enum class ErrorRemedy {
		TRY_AGAIN, TURN_POWER_ON, BLE_COMMUNICATION_ERROR,
		PROFILE_MISMATCH,
		EEPROM_UNINITIALIZED,
		WRONG_POWER_STATE,
		WRONG_DEVICE,
		WRONG_DEVICE_TYPE,
		UNSUPPORTED_TAG,
		NOT_ALL_VALUES_WRITTEN,
		WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG,
		USE_NEW_DEVICE
	}

	/**
	 * Reuses WrongDeviceTypeException's fields, so expectedType and actualType hold serial numbers
	 * here, and the remedy is WRONG_DEVICE.
	 */
	class WrongDeviceException(expectedSerialNumber: String, actualSerialNumber: String) :
			WrongDeviceTypeException("Wrong device. Expected $expectedSerialNumber, " + "found $actualSerialNumber.",
					expectedSerialNumber, actualSerialNumber, ErrorRemedy.WRONG_DEVICE)

	/**
	 * A null cause gives a null message.
	 */
	constructor(cause: Exception?, hint: ErrorRemedy) : this(cause?.toString(), cause, hint)

	constructor(msg: String?, hint: ErrorRemedy) : this(msg, null, hint)

	open class WrongDeviceTypeException constructor(message: String?,
			val expectedType: String,
			val actualType: String,
			hint: ErrorRemedy)
		: ConfigurationException(message, hint) {

		constructor(expected: String, actual: String) : this(
				"Wrong device type. Expected $expected, found $actual.",
				expected,
				actual,
				ErrorRemedy.WRONG_DEVICE_TYPE)
	}
}
