package app.deviceownership

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ownership.DigitalOwnershipController
import statecontrol.ControllerState

/**
 * The steps of the device-ownership workflow (all but the device read show in the configuration
 * view, so they wait for the user): cloud log-in, the claim options, the warning before a
 * transfer without data, the transfer itself, its outcome, and the device read after a transfer
 * without data.
 */
enum class OwnershipState : ControllerState<DigitalOwnershipController> {
    /**
     * Needs a network and the cloud switched on, else NO_CONNECTION. A user not logged in is sent to
     * the login screen, which returns to SHOW_CLOUD_OVERVIEW.
     */
    INITIAL_LOG_IN {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState =
            if (!controller.isProgressShown() || !controller.isInformationShown()) {
                NO_CONNECTION
            } else if (!controller.isBusy()) {
                controller.setSubtitle(SHOW_CLOUD_OVERVIEW, R.string.device_owner_management_authorize_subtitle)
                this
            } else {
                SHOW_CLOUD_OVERVIEW
            }

        override fun isWaitingForUser() = true
    },
    SHOW_CLOUD_OVERVIEW {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.showClaimOptions(true)
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.showClaimOptions(false)
        }

        override fun isWaitingForUser() = true
    },
    WARN_DEVICE_DATA_WILL_NOT_BE_ACCESSABLE {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.setInfoText(true, R.string.device_owner_management_warn_data_not_accessible)
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.setInfoText(false, null)
        }

        override fun isWaitingForUser() = true
    },
    /**
     * Each entry advances the workflow one step (load the transfer info, then change the owner);
     * leaving cancels what is still running.
     */
    DEVICE_TRANSFER_IN_PROGRESS {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.setCloudRequestPendingViewVisible(true, R.string.device_owner_management_owner_change_in_progress)
            controller.advanceWorkflow()
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.cancelWorkflow()
            controller.setCloudRequestPendingViewVisible(false)
        }

        override fun isRunning() = true
        override fun isWaitingForUser() = true
    },
    TRANSFER_HAS_BEEN_INITIATED_USER_NEEDS_TO_ACCEPT {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.setInformationViewVisible(
                true,
                imageRes = R.drawable.ic_success,
                msg = controller.formatMessage(R.string.device_owner_management_transfer_initiated)
            )
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.setInformationViewVisible(false)
        }

        override fun isPaused() = true
        override fun isWaitingForUser() = true
    },
    OWNER_CHANGE_SUCCESSFUL {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.setInformationViewVisible(
                true,
                imageRes = R.drawable.ic_success,
                msg = controller.formatMessage(R.string.device_owner_management_owner_change_successful)
            )
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.setInformationViewVisible(false)
        }

        override fun isPaused() = true
        override fun isWaitingForUser() = true
    },
    /**
     * After a transfer without data the device is read again; until a device is there the screen
     * shows its initial (scan) state.
     */
    RE_SCAN_DEVICE {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.runReadCommand()
            return this
        }

        override fun isRunning() = true
        override fun isNavigable() = true
    },
    NO_CONNECTION {
        override fun getEnterState(controller: DigitalOwnershipController): ActivityState {
            controller.setNoConnectionVisible(
                true,
                if (controller.isInformationShown()) R.string.device_owner_management_no_connection else R.string.error_cloud_disabled
            )
            return this
        }

        override fun onStateLeave(controller: DigitalOwnershipController, onExit: Boolean) {
            controller.setNoConnectionVisible(false)
        }

        override fun isWaitingForUser() = true
    }
}
