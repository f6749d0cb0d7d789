/*
 * Callback that receives a changed DeviceState through onDeviceStateChanged.
 */
package app.connection

interface DeviceStateListener {
	fun onDeviceStateChanged(state: DeviceState)
}
