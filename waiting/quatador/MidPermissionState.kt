package quatador

import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.mid.MidScreenState
import statecontrol.ControllerState

/**
 * While checking, successState is stateDuringCheck, and nextScreen is stateAfterCheck once the check
 * completes.
 */
enum class MidPermissionState(
    private val stateDuringCheck: ActivityState,
    private val stateAfterCheck: ControllerState<*>,
) : MidScreenState {
    MID_PERMISSION_UNKNOWN(
        stateDuringCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
        stateAfterCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION
    );

    override val successState get() = stateDuringCheck
    override val nextScreen get() = stateAfterCheck
}
