package app.reset.state

import app.reset.ResetController
import ch.evvarix.nfcapp.ui.activities.ActivityState
import statecontrol.ControllerState

/**
 * The steps of the reset-and-restart screen: a warning the user confirms (reset, or a restart that
 * loses unwritten changes), the write, then the device restarting.
 */
enum class ResetState : ControllerState<ResetController> {
    RESET_CONFIGURATION_WARNING {
        override fun getEnterState(controller: ResetController): ActivityState {
            controller.showResetWarning(true)
            return this
        }

        override fun onStateLeave(controller: ResetController, onExit: Boolean) {
            controller.showResetWarning(false)
        }

        override fun isWaitingForUser() = true
    },
    RESTART_LOST_DATA_WARNING {
        override fun getEnterState(controller: ResetController): ActivityState {
            controller.showRebootWarning(true)
            return this
        }

        override fun onStateLeave(controller: ResetController, onExit: Boolean) {
            controller.showRebootWarning(false)
        }

        override fun isWaitingForUser() = true
    },
    WRITING {
        override fun getEnterState(controller: ResetController): ActivityState {
            controller.write()
            return this
        }

        override fun isRunning() = true
    },
    RESTART_IN_PROGRESS {
        override fun getEnterState(controller: ResetController): ActivityState {
            controller.showRebootInProgress(true)
            return this
        }

        override fun onStateLeave(controller: ResetController, onExit: Boolean) {
            controller.showRebootInProgress(false)
        }

        override fun isFinished() = true

        /** The screen shows it with its Exit button (a configuration-view state), as the warnings. */
        override fun isWaitingForUser() = true
    }
}
