package app.devicereset

import app.devicereset.controller.CloudDeviceResetController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import statecontrol.ControllerState

/**
 * Each enter returns its own state. Where an exit is given, it hides what enter showed.
 */
enum class CloudDeviceResetState : ControllerState<CloudDeviceResetController> {
    CLOUD_DEVICE_RESET_WARNING {
        override fun enter(controller: CloudDeviceResetController): CalibrationStatus {
            controller.setLoadingVisible(false)
            controller.setWarningVisible(true)
            return this
        }

        override fun exit(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setWarningVisible(false)
        }

        override val isWaitingForUser: Boolean
            get() = true
    },

    /**
     * Enter starts the reset request. Exit cancels it, so leaving this state early drops the
     * pending result and its state change.
     */
    CLOUD_DEVICE_RESET_IN_PROGRESS {
        override fun enter(controller: CloudDeviceResetController): CalibrationStatus {
            controller.setCloudRequestPendingViewVisible(true, R.string.show_cloud_device_is_resetting)
            controller.startCloudDeviceReset()
            return this
        }

        // Falls back to the warning screen.
        override fun nextState(controller: CloudDeviceResetController): ControllerState<CloudDeviceResetController> =
            CLOUD_DEVICE_RESET_WARNING

        override fun exit(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.cancelRequest()
            controller.setCloudRequestPendingViewVisible(false)
        }

        override val isRunning: Boolean
            get() = true

        override val isWaitingForUser: Boolean
            get() = true
    },

    CLOUD_DEVICE_RESET_SUCCESSFUL {
        override fun enter(controller: CloudDeviceResetController): CalibrationStatus {
            controller.setInformationVisible(
                true, messageResId = R.string.cloud_device_reset_successful_message_html
            )
            return this
        }

        override fun exit(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setInformationVisible(false)
        }

        override val isPaused: Boolean
            get() = true

        override val isWaitingForUser: Boolean
            get() = true
    },

    /**
     * Reached when the reset request is answered with 403.
     */
    ERROR_HAS_NO_ROLE {
        override val isConfigurationError: Boolean
            get() = true

        override val isError: Boolean
            get() = true
    },

    /**
     * Reached when the reset request is answered with 503.
     */
    ERROR_CLOUD_UNDER_MAINTENANCE {
        override val isConfigurationError: Boolean
            get() = true

        override val isError: Boolean
            get() = true
    },

    ERROR_NETWORK_UNAVAILABLE {
        override fun enter(controller: CloudDeviceResetController): CalibrationStatus {
            // When isProgressShown is false, the user is asked to connect to the internet. When it
            // is true, this state was reached because controller.isInformationShown() was false,
            // so the cloud-disabled text is shown instead.
            controller.setErrorVisible(
                true,
                if (!controller.isProgressShown) R.string.cloud_device_reset_connect_to_internet else R.string.error_cloud_disabled
            )
            return this
        }

        override fun exit(controller: CloudDeviceResetController, onExit: Boolean) {
            controller.setErrorVisible(false)
        }

        override val isError: Boolean
            get() = true

        override val isWaitingForUser: Boolean
            get() = true
    },

    /**
     * Reached on any other CloudException, whether from the request or from building the
     * CloudDevice.
     */
    ERROR_ON_RESET_DEVICE {
        override val isError: Boolean
            get() = true

        override val isConfigurationError: Boolean
            get() = true
    }
}
