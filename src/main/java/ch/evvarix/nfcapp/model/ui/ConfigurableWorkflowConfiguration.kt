package ch.evvarix.nfcapp.model.ui

/** The kind of a step of a configured workflow. */
enum class ConfigurableWorkflowStepType {
    CONFIGURATION, WRITE
}

/** One step of a configured workflow: a configuration page with its sections, or writing the device. */
data class ConfigurableWorkflowStep(
    val type: ConfigurableWorkflowStepType,
    val subtitle: TranslatedString? = null,
    val sections: List<Section> = emptyList(),
)

/**
 * A workflow defined in a UI profile and started by the button parameter of the same name
 * (ButtonAction.CONFIGURED_WORKFLOW).
 */
data class ConfigurableWorkflowConfiguration(
    val name: String,
    val workflowTitle: TranslatedString,
    val steps: List<ConfigurableWorkflowStep>,
    val expectingPoweredDevice: Boolean = false,
    val isButtonPrimary: Boolean = false,
) {
    fun isExpectingPoweredDevice(): Boolean = expectingPoweredDevice
}
