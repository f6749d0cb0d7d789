package quatador

import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.mid.MidScreenState
import statecontrol.ControllerState

/**
 * While the check is only probably granted, nextScreen (stateDuringCheck) is shown; once it is
 * granted, successState (stateAfterCheck).
 */
enum class MidPermissionState(
    private val stateDuringCheck: ActivityState,
    private val stateAfterCheck: ControllerState<*>,
) : MidScreenState {
    MID_PERMISSION_UNKNOWN(
        stateDuringCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
        stateAfterCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION
    );

    override val nextScreen get() = stateDuringCheck
    override val successState get() = stateAfterCheck
}
