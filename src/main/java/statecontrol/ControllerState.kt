package statecontrol

import ch.evvarix.nfcapp.ui.activities.ActivityState

interface ControllerState<CT : DeviceScreenController> : ActivityState {

    /**
     * Defaults make a state enter as itself, and re-entering falls back to the same enter state.
     */
    fun getEnterState(controller: CT): ActivityState = this
    fun getReenterState(controller: CT): ActivityState = this.getEnterState(controller)
    fun stateEntered(controller: CT) { }
    /**
     * When this returns a different state, a back press moves there instead of leaving the screen.
     */
    fun getState(controller: CT): ControllerState<CT> = this
    val isIdle: Boolean get() = false
    /**
     * A navigable state is one the screen may intercept (AssistantController.interceptState sends
     * it to the screen's initial state).
     */
    fun isNavigable(): Boolean = false
    fun onStateLeave(controller: CT, onExit: Boolean) { }
}
