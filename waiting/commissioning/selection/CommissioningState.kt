package commissioning.selection

import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import commissioning.CommissioningController
import statecontrol.ControllerState

/**
 * Returning this from resolveEnterState keeps the machine in the state just entered.
 */
enum class CommissioningState: ControllerState<CommissioningController> {
    SIMPLE_COMMISSIONING_CONFIGURATION {
        // The loading indicator shown on entry is hidden again in onStateLeave.
        override fun resolveEnterState(controller: CommissioningController): CalibrationStatus {
            controller.setLoadingVisible(true)
            controller.showConfiguration()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            controller.setLoadingVisible(false)
        }

        override val isWaitingForUser: Boolean get() = true
    },
    SIMPLE_COMMISSIONING_REVIEW {
        override fun resolveEnterState(controller: CommissioningController): CalibrationStatus {
            controller.setLoadingVisible(true)
            controller.showReview()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            controller.setLoadingVisible(false)
        }

        override val isWaitingForUser: Boolean get() = true

        // Manual navigation goes back one step, to the configuration.
        override fun onManualNavigation(controller: CommissioningController): ControllerState<CommissioningController>? = SIMPLE_COMMISSIONING_CONFIGURATION

    },

    WRITING {
        // Shows progress before the write starts in resolveEnterState.
        override fun onStateEntered(controller: CommissioningController) {
            controller.showProgress()
        }

        override fun resolveEnterState(controller: CommissioningController): CalibrationStatus {
            controller.writeConfiguration()
            return this
        }

        override val isRunning: Boolean get() = true
        override val isNavigable: Boolean get() = true

        // Leaving the write manually returns to the review.
        override fun onManualNavigation(controller: CommissioningController): ControllerState<CommissioningController>? = SIMPLE_COMMISSIONING_REVIEW
    },

    SIMPLE_COMMISSIONING_SUCCESSFUL {
        override fun resolveEnterState(controller: CommissioningController): CalibrationStatus {
            controller.showSuccess()
            return this
        }

        override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
            // Leaving the success screen hides the status.
            controller.setStatusVisible(false)
        }

        override val isWaitingForUser: Boolean get() = true
    },

    /**
     * Has no entry behaviour of its own. Manual navigation leads back to the review.
     */
    ERROR_WRITING_TO_DIFFERENTLY_CONFIGURED_DEVICE {
        override fun onManualNavigation(controller: CommissioningController): ControllerState<CommissioningController>? = SIMPLE_COMMISSIONING_REVIEW
        override val isConfigurationError: Boolean get() = true
        override val isError: Boolean get() = true
    }
    ;
}
