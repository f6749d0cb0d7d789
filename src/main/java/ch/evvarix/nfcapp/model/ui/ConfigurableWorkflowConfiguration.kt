package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidConfigurableWorkflow
import javax.validation.Valid

/** The kind of a step of a configured workflow. */
enum class ConfigurableWorkflowStepType {
    CONFIGURATION, WRITE
}

/** One step of a configured workflow: a configuration page with its sections, or writing the device. */
data class ConfigurableWorkflowStep(
    val type: ConfigurableWorkflowStepType,
    val subtitle: TranslatedString? = null,
    @field:Valid val sections: List<Section> = emptyList(),
)

/**
 * A workflow defined in a UI profile and started by the button parameter of the same name
 * (ButtonAction.CONFIGURED_WORKFLOW).
 */
@ValidConfigurableWorkflow
data class ConfigurableWorkflowConfiguration(
    val name: String,
    val workflowTitle: TranslatedString,
    @field:Valid val steps: List<ConfigurableWorkflowStep>,
    val expectingPoweredDevice: Boolean = false,
    val isButtonPrimary: Boolean = false,
) {
    fun isExpectingPoweredDevice(): Boolean = expectingPoweredDevice
}
