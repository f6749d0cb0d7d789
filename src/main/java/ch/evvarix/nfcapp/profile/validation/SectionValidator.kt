package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.Section
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * A section must show at least one parameter, and one that can be collapsed needs a title to
 * expand it by.
 */
class SectionValidator : ConstraintValidator<ValidSection, Section> {
    override fun initialize(constraintAnnotation: ValidSection?) {}

    override fun isValid(section: Section, context: ConstraintValidatorContext): Boolean {
        context.disableDefaultConstraintViolation()
        var valid = true
        if (section.parameters.isEmpty()) {
            context.buildConstraintViolationWithTemplate("section '${section.title?.name}' has no parameters").addConstraintViolation()
            valid = false
        }
        if (section.expansion == Section.Expansion.COLLAPSED && section.title == null) {
            context.buildConstraintViolationWithTemplate("a collapsed section needs a title").addConstraintViolation()
            valid = false
        }
        return valid
    }
}
