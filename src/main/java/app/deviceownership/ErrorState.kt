package app.deviceownership

import ownership.DigitalOwnershipController
import statecontrol.ControllerState

/**
 * The ways the ownership workflow ends in error; each is shown by its own error view and closes the
 * screen on back.
 */
enum class ErrorState : ControllerState<DigitalOwnershipController> {
    CLAIMING_PROTECTION_ACTIVE,
    SPECIFIED_USER_DOES_NOT_EXIST,
    NEW_OWNER_MUST_BE_SPECIFIED,
    ERROR_ON_DEVICE_TRANSFER,
    ERROR_CLOUD_UNDER_MAINTENANCE;

    override fun isError() = true

    override fun isConfigurationError() = true
}
