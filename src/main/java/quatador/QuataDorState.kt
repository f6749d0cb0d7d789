package quatador

import app.mid.MidErrorState
import ch.evvarix.nfcapp.ui.activities.ActivityState
import contract.ActivationContract
import statecontrol.ControllerState

/**
 * The steps of the MID activation (QuataDorActivity): the permission check, configure, review,
 * write, wait for the device to lock, and the result.
 */
enum class QuataDorState : ControllerState<ActivationContract> {
    // The steps show on the configuration view (isWaitingForUser); writing and reading show as progress messages.
    /** Start: a device whose MID lock is already set can't be activated again; else the MID permission is checked. */
    MID_ACTIVATION_INIT {
        override fun getEnterState(controller: ActivationContract): ActivityState =
            if (controller.midModel.isLocked) MidErrorState.ERROR_MID_LOCK_SET else MidPermissionState.MID_PERMISSION_UNKNOWN
    },

    /** Configure step while the permission is only probably granted: continue stays disabled. */
    MID_ACTIVATION_CONFIGURATION_FORWARD_BUTTON_DISABLED {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.showConfigureProfile()
            return this
        }
    },

    MID_ACTIVATION_CONFIGURATION {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.showConfigureProfile()
            return this
        }
    },

    /** Read-only review of the values to write, with the terms to accept; back returns to configure. */
    MID_ACTIVATION_REVIEW {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.showReviewScreen()
            return this
        }

        override fun getState(controller: ActivationContract): ControllerState<ActivationContract> = MID_ACTIVATION_CONFIGURATION
    },

    /** Writes the configured values and the activation; re-entering (a new connection) doesn't write again. */
    WRITING {
        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.restartActivation()
            return this
        }

        override fun getReenterState(controller: ActivationContract): ActivityState = this

        override fun isBusy(): Boolean = true
    },

    /** The device activates itself: its lock is polled until set, or the result is read after the timeout. */
    MID_ACTIVATION_RUNNING {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.startCyclicUpdate()
            controller.scheduleTimeout()
            return this
        }

        override fun getReenterState(controller: ActivationContract): ActivityState = this

        override fun onStateLeave(controller: ActivationContract, onExit: Boolean) {
            controller.cancelTimer()
            controller.stopCyclicUpdate()
        }

        override fun isRunning(): Boolean = true
    },

    /** Reads the activation's result from the device. */
    READ_RESULT {
        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.readActivationResult()
            return this
        }

        override fun getReenterState(controller: ActivationContract): ActivityState = this

        override fun isBusy(): Boolean = true
    },

    /** Reads the device again after a failed activation, back to the configure step. */
    READ_AGAIN {
        override fun getEnterState(controller: ActivationContract): ActivityState {
            controller.startRead()
            return this
        }

        override fun getReenterState(controller: ActivationContract): ActivityState = this

        override fun isBusy(): Boolean = true
    },

    MID_ACTIVATION_RESULT_OK {
        override fun isWaitingForUser(): Boolean = true

        override fun isFinished(): Boolean = true
    },

    MID_ACTIVATION_RESULT_NOK {
        override fun isWaitingForUser(): Boolean = true

        override fun isFinished(): Boolean = true
    },

    /** The values read back differ from the written ones (also after the one retry). */
    ERROR_PARAMETER_NOT_WRITTEN {
        override fun isError(): Boolean = true
        override fun isFinished(): Boolean = true
    };
}
