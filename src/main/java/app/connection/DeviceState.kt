/*
 * Snapshot of a connected device: protocol version, serial number, EEPROM configuration and its
 * CRC state, tunnel check and NFC chip. It is compared with another snapshot to tell whether the
 * same device is present in the same power state.
 */
package app.connection

import app.device.config.DeviceConfiguration
import app.device.config.ProtocolVersion
import app.mp.TagLockState
import app.mp.TagStatus
import app.mp.TagVendor
import ch.evvarix.nfcapp.model.raw.SerialNumber

class DeviceState(
		val deviceVersion: ProtocolVersion,
		val serialNumber: SerialNumber?,
		/**
		 * null if no EEPROM configuration is present.
		 */
		val eepromConfiguration: DeviceConfiguration?,
		/**
		 * null if tunnel check result is not present.
		 */
		val tunnelCheckResult: TagStatus?,
		/**
		 * State of the CRC of the EEPROM configuration.
		 */
		val eepromCrcState: EepromCrcState,
		val nfcChipType: TagVendor?,
) {
	/**
	 * A missing tunnel check result counts as UNKNOWN.
	 */
	val tunnelStatus: TagLockState = tunnelCheckResult?.state ?: TagLockState.UNKNOWN

	class DeviceStateDiff internal constructor(private val serialNumberDiffers: Boolean, private val powerStateDiffers: Boolean) {
		fun isIdentical() = !serialNumberDiffers && !powerStateDiffers
		fun isPowerStateDiffering() = powerStateDiffers
		fun isSerialNumberDiffering() = serialNumberDiffers
	}

	/**
	 * Serial numbers count as differing when they are unequal or when the other's is null, so two
	 * null serials still differ. Power state differs when this tunnel status is UNKNOWN or
	 * accessibility differs, so an UNKNOWN snapshot never compares identical.
	 */
	fun compareTo(otherDeviceState: DeviceState) =
			DeviceStateDiff(otherDeviceState.serialNumber != serialNumber || otherDeviceState.serialNumber == null,
					tunnelStatus == TagLockState.UNKNOWN || otherDeviceState.tunnelStatus.isAccessible != tunnelStatus.isAccessible)

	enum class EepromCrcState { UNKNOWN, VALID, INVALID }
}
