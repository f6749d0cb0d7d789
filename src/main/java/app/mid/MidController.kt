package app.mid

import statecontrol.ControllerState
import statecontrol.DeviceScreenController

interface MidController : DeviceScreenController {
    val midModel: MidModel
    /**
     * The argument is the state entered when authorization is definitely granted.
     */
    fun resolveAfterCheck(stateAfterSuccessfullyCheck: ControllerState<*>?): MidAuthorization
    fun onExitRequested()
    /**
     * Shows the given message over the screen, or hides it (the message is then ignored).
     */
    fun setMessageVisible(visible: Boolean, message: Int? = null)
    /**
     * True when a cloud user is signed in, so the authorization can be checked.
     */
    fun doCheck(): Boolean
}
