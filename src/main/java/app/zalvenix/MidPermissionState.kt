/*
 * Defines the single permission-check state: the template selection shows with buttons disabled
 * while the check runs, and with buttons enabled once it succeeds.
 */
package app.zalvenix

import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.mid.MidScreenState
import statecontrol.ControllerState

enum class MidPermissionState(private val stateDuringCheck: ActivityState, private val stateAfterCheck: ControllerState<*>) :
    MidScreenState {
    INITIAL_MID_PERMISSION_UNKNOWN(
        ZalveNixState.SELECT_TEMPLATE_BUTTONS_DISABLED,
        ZalveNixState.SELECT_TEMPLATE_BUTTONS_ENABLED
    );

    override val nextScreen: ActivityState
        get() = stateDuringCheck

    override val successState: ControllerState<*>
        get() = stateAfterCheck
}
