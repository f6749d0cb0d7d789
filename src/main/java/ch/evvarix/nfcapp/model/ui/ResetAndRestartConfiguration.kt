package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidResetAndRestartConfiguration

/**
 * The parameters and values written to reset the configuration (ButtonAction.RESET_CONFIGURATION)
 * or restart the device (ButtonAction.RESTART_DEVICE).
 */
@ValidResetAndRestartConfiguration
data class ResetAndRestartConfiguration(
    val resetConfigurationParameter: DisplayParameter? = null,
    val resetConfigurationValue: Any? = null,
    val restartDeviceParameter: DisplayParameter? = null,
    val restartDeviceValue: Any? = null,
)
