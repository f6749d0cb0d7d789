package ch.evvarix.nfcapp.model.ui

/**
 * The digital ownership workflow (ButtonAction.DIGITAL_OWNERSHIP): the configured workflow that
 * proves ownership at the device, and when its continue button shows.
 */
data class DigitalOwnershipWorkflowConfiguration(
    val digitalOwnershipViaDeviceWorkflowName: String? = null,
    val isContinueButtonVisible: JavaScriptFunction? = null,
)
