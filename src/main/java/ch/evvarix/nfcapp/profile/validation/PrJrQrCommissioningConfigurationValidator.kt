/*
 * Checks a commissioning configuration in two stages: every workflow definition is evaluated
 * against the device profile first, and only if all of them pass are the application selections
 * walked. Each application must lead either to a nested selection, which is checked recursively,
 * or to a workflow, never both and never neither. Any exception raised while evaluating a workflow
 * or an application becomes a constraint violation whose message names the workflow id or the
 * application's English name. Checking stops at the first such failure.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.PrJrQrApplicationConfiguration
import ch.evvarix.nfcapp.model.ui.PrJrQrCommissioningConfiguration
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.EepromOnlyParameterException
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class PrJrQrCommissioningConfigurationValidator(
        private val deviceProfile: DeviceProfile
) : ConstraintValidator<ValidPrJrQrCommissioningConfiguration, PrJrQrCommissioningConfiguration> {

    override fun initialize(annotation: ValidPrJrQrCommissioningConfiguration?) {
    }

    /**
     * The && short-circuits, so application problems are reported only once all workflows are
     * valid; all() also stops at the first failing application.
     */
    override fun isValid(value: PrJrQrCommissioningConfiguration,
                         context: ConstraintValidatorContext
    ) = validateWorkflows(value, context)
            && value.applicationSelection.flatMap { it.applications }
            .all { validateApplicationConfiguration(value, it, context) }


    /**
     * Always returns false, so callers can return or chain its result directly.
     */
    private fun invalid(context: ConstraintValidatorContext, message: String): Boolean {
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
        return false
    }

    private fun validateApplicationConfiguration(root: PrJrQrCommissioningConfiguration,
                                                 applicationConfiguration: PrJrQrApplicationConfiguration,
                                                 context: ConstraintValidatorContext
    ): Boolean {
        return try {
            when {
                // Both set and neither set throw the same message, which the catch below turns
                // into a violation; an exception thrown by workflow(root) itself is reported the
                // same way.
                applicationConfiguration.nextSelection != null && applicationConfiguration.workflow(root) != null ->
                    throw IllegalStateException("Must specify exactly one of 'nextSelection' and 'workflowId'")
                applicationConfiguration.nextSelection != null ->
                    applicationConfiguration.nextSelection!!.flatMap { it.applications }.all { validateApplicationConfiguration(root, it, context) }
                applicationConfiguration.workflow(root) != null                          -> true
                else                                                                     ->
                    throw IllegalStateException("Must specify exactly one of 'nextSelection' and 'workflowId'")
            }
        } catch (e: Exception) {
            invalid(context, "Issue in application '${applicationConfiguration.name.en}': ${e.message}")
        }
    }

    private fun validateWorkflows(
            commissioningConfiguration: PrJrQrCommissioningConfiguration,
            context: ConstraintValidatorContext
    ): Boolean {
        for (spec in commissioningConfiguration.workflows) {
            try {
                // Evaluated so that errors in the workflow definition are reported
                spec.stepCount
                spec.workflowSteps
                spec.workflowSteps.forEach { it.action().validate(deviceProfile) }
                // Configuration parameters must not write to EEPROM-only device properties
                val firstEepromOnly = spec.configurationSections
                        .flatMap { it.parameters }
                        .firstOrNull { it.outputDeviceProperties.any { dp -> dp.accessMode == PropertyAccessMode.EEPROM } }
                if (firstEepromOnly != null)
                    throw EepromOnlyParameterException("Parameter '${firstEepromOnly.name}' references EEPROM only datapoints which are not allowed")
            } catch (e: Exception) {
                // invalid always returns false, so the first failing workflow ends the loop and
                // later workflows are not checked.
                if (!invalid(context, "Issue in workflow '${spec.id}': ${e.message}")) return false
            }
        }
        return true
    }
}
