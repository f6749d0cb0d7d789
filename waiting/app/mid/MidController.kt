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
}
