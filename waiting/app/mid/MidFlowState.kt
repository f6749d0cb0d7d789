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
    override fun isFinalState(): Boolean {
        return true
    }

    override fun isErrorState(): Boolean {
        return true
    }
}
