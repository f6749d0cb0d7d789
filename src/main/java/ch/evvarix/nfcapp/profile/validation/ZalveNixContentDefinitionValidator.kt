/*
 * Checks the list of mid report content definitions. The list must be non-empty, each definition
 * needs an id, and its parameter mapping must have no null values and no null or empty keys. Any
 * section parameter that is editable and backed by an on-device property is rejected. Violations
 * accumulate through addViolation, which clears the isValid field, so all problems are reported in
 * one pass.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.ZalveNixContentDefinition
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class ZalveNixContentDefinitionValidator(
        val deviceProfile: DeviceProfile,
        val uiProfile: UiProfile
) : ConstraintValidator<ValidZalveNixContentDefinition, List<ZalveNixContentDefinition>> {

    private var isValid = true
    private lateinit var context: ConstraintValidatorContext

    override fun initialize(annotation: ValidZalveNixContentDefinition?) {
    }

    /**
     * A null or empty list is flagged but does not return early; for null, the forEach below then
     * does nothing.
     */
    override fun isValid(value: List<ZalveNixContentDefinition>?, context: ConstraintValidatorContext): Boolean {
        this.context = context
        isValid = true

        if (value == null || value.isEmpty()) {
            addViolation("mid report must have at least one content definition")
        }

        value?.forEach { isValid(it) }

        return isValid
    }

    private fun isValid(contentDefinition: ZalveNixContentDefinition) {
        if (contentDefinition.id.isNullOrEmpty()) {
            addViolation("mid report content definition id must be defined")
        }

        contentDefinition.informationSections.forEach { validateContentDefinitionSection(it) }
        contentDefinition.additionalInformationSections.forEach { validateContentDefinitionSection(it) }

        // The cast to Map<*, *> allows a null check regardless of the mapping's declared types.
        if ((contentDefinition.parameterMapping as Map<*, *>).containsValue(null)) {
            addViolation("unspecified DisplayParameter in parameter mapping")
        }

        // Both a null key and an empty-string key count as an unnamed variable.
        if ((contentDefinition.parameterMapping as Map<*, *>).containsKey(null) || contentDefinition.parameterMapping.containsKey("")) {
            addViolation("unspecified variable name in parameter mapping")
        }
    }

    private fun addViolation(format: String, vararg args: Any) {
        isValid = false
        context.buildConstraintViolationWithTemplate(String.format(format, *args)).addConstraintViolation()
    }

    /**
     * Anything other than NO counts as editable. This is stricter than QuataDorValidator's
     * review check, which only rejects YES.
     */
    private fun isDisplayParameterEditable(parameter: DisplayParameter): Boolean {
        return parameter.editable != DisplayParameter.Editability.NO
    }

    /**
     * One on-device property among either the input or the output properties is enough.
     */
    private fun isParameterOnDevice(parameter: DisplayParameter): Boolean {
        return parameter.inputDeviceProperties.any { it.isOnDevice } || parameter.outputDeviceProperties.any { it.isOnDevice }
    }

    /**
     * A parameter fails only when both conditions hold: for example, YES with no on-device
     * property passes, and NO with an on-device property passes.
     */
    private fun validateContentDefinitionSection(section: Section) {
        section.parameters.forEach { parameter ->
            if (isDisplayParameterEditable(parameter) && isParameterOnDevice(parameter)) {
                addViolation("Parameter %s must be read only.", parameter.name)
            }
        }
    }
}
