/*
 * Gives MID permission states one shared rule for choosing where to go on enter and re-enter, and
 * hides the message overlay when a state is left.
 */
package app.mid

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityState
import statecontrol.ControllerState

interface MidScreenState : ControllerState<MidController> {
    fun needsCloudConnection(): Boolean {
        return true
    }

    /** The permission check shows on the configuration view, as the steps it leads to. */
    override fun isWaitingForUser(): Boolean = true

    val nextScreen: ActivityState
    val successState: ControllerState<*>
    override fun onStateLeave(controller: MidController, onExit: Boolean) {
        controller.setMessageVisible(false)
    }

    override fun getEnterState(controller: MidController): ActivityState {
        return resolveState(controller)
    }

    override fun getReenterState(controller: MidController): ActivityState {
        return resolveState(controller)
    }

    /**
     * The checks run in order: without shown information the cloud-disabled message appears, and
     * without a signed-in user only the subtitle is set; otherwise the authorization result picks
     * the state. Returning this keeps the current screen. Example: a YES_OR_PROBABLY_YES result
     * leads to nextScreen.
     */
    fun resolveState(controller: MidController): ActivityState {
        if (!controller.isInformationShown()) {
            showErrorMessage(controller, R.string.error_cloud_disabled)
            return this
        }
        if (!controller.doCheck()) {
            controller.setSubtitle(this, R.string.mid_report_screen_authorize_sub_title)
            return this
        }

        return when (controller.resolveAfterCheck(successState)) {
            MidAuthorization.YES -> successState
            MidAuthorization.YES_OR_PROBABLY_YES -> nextScreen
            MidAuthorization.NO -> MidErrorState.ERROR_HAS_NO_ROLE
            MidAuthorization.UNKNOWN -> {
                showErrorMessage(controller, R.string.mid_connect_to_internet)
                this
            }
        }
    }

    /**
     * Stops the loading indicator and shows navigation together with the message.
     */
    fun showErrorMessage(controller: MidController, message: Int?) {
        controller.setLoadingVisible(false)
        controller.setNavigationVisible(true)
        controller.setMessageVisible(true, message)
    }
}
