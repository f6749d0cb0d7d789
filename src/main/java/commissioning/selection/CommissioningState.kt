/*
 * Defines the commissioning screen states as enum constants that drive the controller on enter and
 * on leave. The configuration and review states show their view with loading visible and wait for
 * the user. Writing starts the write and reports running and navigable. Success shows the success
 * view. The differently configured device error has no enter or leave hooks and only sets its
 * flags. The getState overrides return CONFIGURATION for review, and REVIEW for writing and for
 * the error.
 */
package commissioning.selection

import ch.evvarix.nfcapp.ui.activities.ActivityState
import commissioning.CommissioningController
import statecontrol.ControllerState

/**
 * Returning this from getEnterState keeps the machine in the state just entered.
 */
enum class CommissioningState: ControllerState<CommissioningController> {
    SIMPLE_COMMISSIONING_CONFIGURATION {
        override fun getEnterState(controller: CommissioningController): ActivityState {
            // Loading is shown on enter and hidden again in onStateLeave whatever the value of
            // onExit, so every leave clears it.
            controller.setLoadingVisible(true)
            controller.showConfiguration()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            controller.setLoadingVisible(false)
        }

        override fun isWaitingForUser() = true
    },
    SIMPLE_COMMISSIONING_REVIEW {
        override fun getEnterState(controller: CommissioningController): ActivityState {
            controller.setLoadingVisible(true)
            controller.showReview()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            controller.setLoadingVisible(false)
        }

        override fun isWaitingForUser() = true

        override fun getState(controller: CommissioningController): ControllerState<CommissioningController> = SIMPLE_COMMISSIONING_CONFIGURATION

    },

    WRITING {
        // Shows progress once getEnterState has started the write.
        override fun stateEntered(controller: CommissioningController) {
            controller.showProgress()
        }

        override fun getEnterState(controller: CommissioningController): ActivityState {
            // The write is triggered from getEnterState, before this state is returned, so it
            // starts as soon as the state is entered.
            controller.writeConfiguration()
            return this
        }

        // WRITING is the only state shown here that reports running. It is also navigable while
        // the write is under way.
        override fun isRunning() = true
        override fun isNavigable() = true

        override fun getState(controller: CommissioningController): ControllerState<CommissioningController> = SIMPLE_COMMISSIONING_REVIEW
    },

    SIMPLE_COMMISSIONING_SUCCESSFUL {
        override fun getEnterState(controller: CommissioningController): ActivityState {
            controller.showSuccess()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            // Leaving success hides only the status. Loading is not touched because this state
            // never shows it.
            controller.setStatusVisible(false)
        }

        override fun isWaitingForUser() = true
    },

    ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE {
        override fun getState(controller: CommissioningController): ControllerState<CommissioningController> = SIMPLE_COMMISSIONING_REVIEW
        // This is the only state flagged both as an error and as a configuration error.
        override fun isConfigurationError() = true
        override fun isError() = true
    }
    ;
}
