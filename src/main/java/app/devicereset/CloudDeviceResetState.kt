/*
 * Defines the screens of the cloud device reset flow; the states with handlers show their view on
 * entry and hide it on leave. Entering CLOUD_DEVICE_RESET_IN_PROGRESS starts the reset, and the
 * controller's result then moves the screen to the successful state or to one of the error states.
 * Leaving the in-progress state cancels the request. Three error states set only flags.
 */
package app.devicereset

import app.devicereset.controller.CloudDeviceResetController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityState
import statecontrol.ControllerState

enum class CloudDeviceResetState : ControllerState<CloudDeviceResetController> {
    CLOUD_DEVICE_RESET_WARNING {
        override fun getEnterState(controller: CloudDeviceResetController): ActivityState {
            controller.setLoadingVisible(false)
            controller.setWarningVisible(true)
            return this
        }

        override fun onStateLeave(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setWarningVisible(false)
        }

        override fun isWaitingForUser() = true
    },

    CLOUD_DEVICE_RESET_IN_PROGRESS {
        override fun getEnterState(controller: CloudDeviceResetController): ActivityState {
            controller.setCloudRequestPendingViewVisible(true, R.string.show_cloud_device_is_resetting)
            // Each entry into this state starts one new request, and startCloudDeviceReset cancels
            // any earlier one first.
            controller.startCloudDeviceReset()
            return this
        }

        override fun getState(controller: CloudDeviceResetController): ControllerState<CloudDeviceResetController> =
            CLOUD_DEVICE_RESET_WARNING

        // Leaving for any reason cancels the tracked job and hides the pending view, including
        // when the result's own changeState causes the leave.
        override fun onStateLeave(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.cancelRequest()
            controller.setCloudRequestPendingViewVisible(false)
        }

        override fun isRunning() = true

        override fun isWaitingForUser() = true
    },

    CLOUD_DEVICE_RESET_SUCCESSFUL {
        override fun getEnterState(controller: CloudDeviceResetController): ActivityState {
            controller.setInformationViewVisible(
                true, msgRes = R.string.cloud_device_reset_successful_message_html
            )
            return this
        }

        override fun onStateLeave(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setInformationViewVisible(false)
        }

        override fun isPaused() = true

        override fun isWaitingForUser() = true
    },

    /**
     * Like ERROR_CLOUD_UNDER_MAINTENANCE and ERROR_ON_RESET_DEVICE, this overrides only flags and
     * has no enter or leave handling.
     */
    ERROR_HAS_NO_ROLE {
        override fun isConfigurationError() = true

        override fun isError() = true
    },

    ERROR_CLOUD_UNDER_MAINTENANCE {
        override fun isConfigurationError() = true

        override fun isError() = true
    },

    ERROR_NETWORK_UNAVAILABLE {
        override fun getEnterState(controller: CloudDeviceResetController): ActivityState {
            controller.setNoConnectionVisible(
                true,
                if (!controller.isProgressShown()) R.string.cloud_device_reset_connect_to_internet else R.string.error_cloud_disabled
            )
            return this
        }

        override fun onStateLeave(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setNoConnectionVisible(false)
        }

        override fun isError() = true

        override fun isWaitingForUser() = true
    },

    ERROR_ON_RESET_DEVICE {
        override fun isError() = true

        override fun isConfigurationError() = true
    }
}
