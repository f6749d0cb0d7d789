package app.mid

import statecontrol.ControllerState
import statecontrol.DeviceScreenController

/**
 * Base interface for screen states needed in mid module.
 */
interface MidFlowState : ControllerState<DeviceScreenController> {
    /**
     * Every MID flow state ends the flow and counts as an error.
     */
    override fun isFinished(): Boolean {
        return true
    }

    override fun isError(): Boolean {
        return true
    }
}
