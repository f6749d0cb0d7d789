/*
 * Tracks one current ControllerState and turns requested changes into callbacks and displayed
 * states. changeState leaves the old state, stores the new one, lets the controller intercept it,
 * and otherwise asks the state for its enter or re-enter state. propagateState then either shows
 * the result or, when the result is a different ControllerState, changes to it in turn. reset
 * leaves the state with onExit true and returns to IdleState.INIT.
 */
package statecontrol

import ch.evvarix.nfcapp.ui.activities.ActivityState
import org.slf4j.LoggerFactory

class StateHandler(private val controller: DeviceScreenController) {

    private var state: ControllerState<in DeviceScreenController> = IdleState.INIT

    private fun propagateState(newState: ActivityState) {
        // INIT is never shown; a warning with a stack trace is logged instead.
        if (newState == IdleState.INIT) {
            LOG.warn(
                "Ignoring request to propagate or update state to UiState.INIT",
                IllegalArgumentException()
            )
        } else {
            val isDeviceScreenControllerState = newState is ControllerState<*>
            // Example: if state A's getEnterState returns controller state B, then A is left and B
            // is entered, so a chain ends only when a state yields itself or a plain
            // ActivityState.
            if (isDeviceScreenControllerState && newState != state) {
                changeState(newState as ControllerState<DeviceScreenController>)
            } else {
                controller.showState(newState)
                if (isDeviceScreenControllerState) {
                    // stateEntered runs only after the controller has shown the state.
                    state.stateEntered(controller)
                }
            }
        }
    }

    fun refresh() {
        changeState(state)
    }

    val currentState: ControllerState<DeviceScreenController>
        get() = state as ControllerState<DeviceScreenController>

    fun reset() {
        controller.clearState()
        state.onStateLeave(controller, true)
        state = IdleState.INIT
    }

    fun changeState(state: ControllerState<*>) {
        // An equal state is not left again; it is only re-entered through interception or
        // getReenterState.
        if (this.state == state) {
            val interceptedState = controller.interceptState(this.state)
            val newState = interceptedState ?: this.state.getReenterState(controller)
            propagateState(newState)
        } else {
            if (this.state.isIdle && !state.isIdle) {
                controller.clearState()
            }
            this.state.onStateLeave(controller, false)
            this.state = state as ControllerState<DeviceScreenController>
            val interceptedState = controller.interceptState(this.state)
            val newState = interceptedState ?: this.state.getEnterState(controller)
            propagateState(newState)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(StateHandler::class.java);
    }
}
