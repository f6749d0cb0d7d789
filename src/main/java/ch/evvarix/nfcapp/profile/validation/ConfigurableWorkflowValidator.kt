/*
 * Checks one configured workflow against the UI profile it belongs to. isValid gathers every
 * problem as a message and turns each into its own constraint violation instead of the
 * annotation's default text. It returns false if there was any.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * A configured workflow must have steps, each configuration step must show sections, its
 * parameters must belong to the UI profile, and it must end by writing the device.
 */
class ConfigurableWorkflowValidator(
    private val deviceProfile: DeviceProfile,
    private val uiProfile: UiProfile,
) : ConstraintValidator<ValidConfigurableWorkflow, ConfigurableWorkflowConfiguration> {
    override fun initialize(constraintAnnotation: ValidConfigurableWorkflow?) {}

    override fun isValid(workflow: ConfigurableWorkflowConfiguration, context: ConstraintValidatorContext): Boolean {
        // Without this, the default message would be reported along with the specific ones.
        context.disableDefaultConstraintViolation()
        val violations = mutableListOf<String>()
        if (workflow.steps.isEmpty()) {
            violations += "workflow '${workflow.name}' has no steps"
        } else if (workflow.steps.last().type != ConfigurableWorkflowStepType.WRITE) {
            violations += "workflow '${workflow.name}' must end with a WRITE step"
        }
        workflow.steps.filter { it.type == ConfigurableWorkflowStepType.CONFIGURATION }.forEach { step ->
            if (step.sections.isEmpty()) {
                violations += "configuration step of workflow '${workflow.name}' has no sections"
            }
            // Parameter names are checked against the UI profile one by one, and a missing
            // parameter is reported once for each place it is shown.
            step.sections.flatMap { it.parameters }.filter { !uiProfile.hasParameter(it.name) }.forEach {
                violations += "workflow '${workflow.name}' shows parameter '${it.name}' that is not in the UI profile of '${deviceProfile.name}'"
            }
        }
        violations.forEach { context.buildConstraintViolationWithTemplate(it).addConstraintViolation() }
        return violations.isEmpty()
    }
}
