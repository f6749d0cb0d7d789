package ch.evvarix.nfcapp.model.ui

/**
 * The parameters and values written to reset the configuration (ButtonAction.RESET_CONFIGURATION)
 * or restart the device (ButtonAction.RESTART_DEVICE).
 */
data class ResetAndRestartConfiguration(
    val resetConfigurationParameter: DisplayParameter? = null,
    val resetConfigurationValue: Any? = null,
    val restartDeviceParameter: DisplayParameter? = null,
    val restartDeviceValue: Any? = null,
)
