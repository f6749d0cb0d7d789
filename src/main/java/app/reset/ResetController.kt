package app.reset

import statecontrol.DeviceScreenController

/** What the reset-and-restart states and screen ask of their controller. */
interface ResetController : DeviceScreenController {
    fun getResetMode(): ResetMode

    /** Marks that a restart would lose changes not yet written to the device. */
    fun setRestartPending(restart: Boolean)

    fun isRestartPending(): Boolean

    fun showResetWarning(visible: Boolean)

    fun showRebootWarning(visible: Boolean)

    fun showRebootInProgress(visible: Boolean)

    /** Writes the reset or restart value of the current mode to the device. */
    fun write()
}
