package app.connection

import android.content.Intent
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.profile.DevicePropertyFilter

interface NfcDeviceSession {
	/**
	 * Drops the cached device state, so that the next operation reads it from the device; the
	 * tag stays connected.
	 */
	fun disconnect()

	/**
	 * Adds and registers a listener for connection changes.
	 */
	fun addListener(listener: ConnectionListener)

	/**
	 * Removes and unregisters a listener for connection changes.
	 */
	fun removeListener(listener: ConnectionListener)

	/**
	 * Stops calling the listener back until it registers again (NfcActivity does so in onStart).
	 */
	fun pause(listener: ConnectionListener) = removeListener(listener)

	/**
	 * Closes a connection that is no longer needed, so that the next tap connects afresh.
	 */
	fun refresh() {}

	/**
	 * Adds and registers a new change listener for the device state.
	 */
	fun addStateListener(listener: DeviceStateListener)

	/**
	 * Removes and unregisters a listener.
	 */
	fun removeStateListener(listener: DeviceStateListener)

	/**
	 * Indicates the current connection status.
	 */
	fun isConnected(): Boolean

	/**
	 * Takes separate property filters for writing and for reading back. Any
	 * ConfigurationValidator, such as ProfileMatchChecker or RestrictedDeviceSet, can serve as
	 * supportedDeviceFilter.
	 */
	fun writeAndVerifyConfiguration(configToWrite: DeviceConfiguration,
	                                supportedDeviceFilter: ConfigurationValidator,
	                                propertyFilterForWrite: DevicePropertyFilter,
	                                propertyFilterForReadBack: DevicePropertyFilter,
	                                logEventToCloud: CloudEventLoggingSettings): DeviceConfiguration

	/**
	 * Unlike writeAndVerifyConfiguration, this takes one property filter and no read-back filter.
	 */
	fun writeConfiguration(configToWrite: DeviceConfiguration,
	                       supportedDeviceFilter: ConfigurationValidator,
	                       propertyFilter: DevicePropertyFilter,
	                       cloudEventLoggingSettings: CloudEventLoggingSettings): DeviceConfiguration

	fun readConfiguration(devicePropertyFilter: DevicePropertyFilter,
	                      cloudEventLoggingSettings: CloudEventLoggingSettings,
	                      restrictedDeviceSet: RestrictedDeviceSet? = null): DeviceConfiguration

	fun handleIntent(parameters: Intent): Boolean
}
