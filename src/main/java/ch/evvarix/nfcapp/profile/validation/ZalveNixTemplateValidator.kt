/*
 * Checks the list of mid report templates. The list must be non-empty, each template needs an id
 * and a contentDefinitionId, and that contentDefinitionId must match the id of exactly one content
 * definition in the UI profile's configuration. Every failure is reported, and false is returned
 * if any was recorded.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class ZalveNixTemplateValidator(
        val deviceProfile: DeviceProfile,
        val uiProfile: UiProfile
) : ConstraintValidator<ValidZalveNixTemplate, List<ZalveNixTemplate>?> {

    private var isValid = true
    private lateinit var context: ConstraintValidatorContext

    override fun initialize(annotation: ValidZalveNixTemplate?) {
    }

    override fun isValid(value: List<ZalveNixTemplate>?, context: ConstraintValidatorContext): Boolean {
        this.context = context
        isValid = true

        if (value == null || value.isEmpty()) {
            addViolation("mid report configuration must have at least one template")
        }

        value?.forEach { isValid(it) }

        return isValid
    }

    private fun isValid(template: ZalveNixTemplate) {
        if (template.id.isNullOrEmpty()) {
            addViolation("mid report template id must be defined")
        }
        if (template.contentDefinitionId.isNullOrEmpty()) {
            addViolation("mid report template have a contentDefinitionId")
        }

        // Ids are compared with ==, so two definitions sharing the id give a size of 2 and none
        // give 0; both cases are flagged.
        val matching = uiProfile.zalveNixConfiguration.contentDefinitions.filter { it.id == template.contentDefinitionId }

        if (matching.size != 1) {
            addViolation("mid report content definition must be defined exactly once")
        }
    }

    private fun addViolation(format: String, vararg args: Any) {
        isValid = false
        context.buildConstraintViolationWithTemplate(String.format(format, *args)).addConstraintViolation()
    }
}
