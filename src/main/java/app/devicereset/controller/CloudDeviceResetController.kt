package app.devicereset.controller

import statecontrol.DeviceScreenController

/**
 * What the cloud device reset states ask of their controller: the warning before the reset, and
 * the reset request it starts and cancels.
 */
interface CloudDeviceResetController : DeviceScreenController {

    fun setWarningVisible(visible: Boolean)

    /** Sends the reset to the cloud; its answer moves the screen to the outcome's state. */
    fun startCloudDeviceReset()

    /** Drops a pending reset, so its answer changes no state any more. */
    fun cancelRequest()
}
