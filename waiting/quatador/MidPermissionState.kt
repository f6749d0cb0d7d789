package quatador

import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import app.mid.MidScreenState
import statecontrol.ControllerState

/**
 * While checking, success is stateDuringCheck, and nextScreen is stateAfterCheck once the check
 * completes.
 */
enum class MidPermissionState(
    private val stateDuringCheck: CalibrationStatus,
    private val stateAfterCheck: ControllerState<*>,
) : MidScreenState {
    MID_PERMISSION_UNKNOWN(
        stateDuringCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED,
        stateAfterCheck = QuataDorState.MID_ACTIVATION_CONFIGURATION
    );

    override val success get() = stateDuringCheck
    override val nextScreen get() = stateAfterCheck
}
