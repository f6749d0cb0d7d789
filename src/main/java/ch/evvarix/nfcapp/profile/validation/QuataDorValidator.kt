/*
 * Checks a quataDor configuration rule by rule, recording every broken rule as its own violation
 * instead of stopping at the first. isValid stores the context and resets the flag. Each failing
 * check then goes through addViolation, which adds the message and clears the flag, so the result
 * is false if any rule failed. The rules cover the mid-locked and mid-device check parameters, the
 * activateDevice and commissioningTime parameters, and the editability of configuration and review
 * section parameters.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

class QuataDorValidator(
        val deviceProfile: DeviceProfile,
        val uiProfile: UiProfile
) : ConstraintValidator<ValidQuataDor, QuataDorConfiguration> {

    /**
     * Reset to true at the start of each check, and only addViolation changes it, always to false.
     */
    private var isValid: Boolean = true
    /**
     * Assigned at the start of each isValid call; addViolation reads it, so addViolation must not
     * run before that assignment.
     */
    private lateinit var context: ConstraintValidatorContext

    override fun initialize(annotation: ValidQuataDor?) {
    }

    override fun isValid(quataDorConfiguration: QuataDorConfiguration, context: ConstraintValidatorContext): Boolean {
        this.context = context
        isValid = true

        if (quataDorConfiguration.midLockedCheckParameter.name == null) {
            addViolation("midLockedCheckParameter not set")
        }
        // Only enum-typed parameters are checked; for any other display type the activated value
        // is accepted whatever it is.
        if (enumValueNotDefinedIfTypeIsEnum(quataDorConfiguration.midLockedCheckParameter, quataDorConfiguration.midLockedCheckParameterActivatedValue)) {
            addViolation(
                    "midLockedCheckParameterActivatedValue %s for parameter midLockedCheckParameter is unknown",
                    quataDorConfiguration.midLockedCheckParameterActivatedValue
            )
        }

        if (quataDorConfiguration.midDeviceCheckParameter.name == null) {
            addViolation("midDeviceCheckParameter not set")
        }
        if (enumValueNotDefinedIfTypeIsEnum(quataDorConfiguration.midDeviceCheckParameter, quataDorConfiguration.midDeviceCheckParameterIsMidDeviceValue)) {
            addViolation(
                    "midDeviceCheckParameterIsMidDeviceValue %s for parameter midDeviceCheckParameter is unknown",
                    quataDorConfiguration.midDeviceCheckParameterIsMidDeviceValue
            )
        }

        if (quataDorConfiguration.activateDevice.name == null) {
            addViolation("activateDevice not set")
        }
        // Only NO fails; any other editability passes.
        if (quataDorConfiguration.activateDevice.editable == DisplayParameter.Editability.NO) {
            addViolation("activateDevice (%s) must be editable", quataDorConfiguration.activateDevice.name)
        }
        // A null property list or a single property passes; two or more fail.
        if (hasMoreThanOneOutputDeviceProperties(quataDorConfiguration.activateDevice)) {
            addViolation("activateDevice has more than one output device properties. Verify that it maps to just one device property.")
        }
        if (quataDorConfiguration.activateDevice.displayType != DisplayParameter.DisplayType.NUMBER) {
            addViolation("activateDevice (%s) is not from type Number", quataDorConfiguration.activateDevice.name)
        }
        // This is a runtime type check, so a value such as 1L (a Long) or "1" fails even though it
        // reads as a number.
        if (quataDorConfiguration.activateDeviceValue !is Int) {
            addViolation("activateDeviceValue (%s) is not from type Int", quataDorConfiguration.activateDeviceValue)
        }

        // commissioningTime gets the same name, editability and single-property checks as
        // activateDevice, but no display-type or value check.
        if (quataDorConfiguration.commissioningTime.name == null) {
            addViolation("commissioningTime not set")
        }
        if (quataDorConfiguration.commissioningTime.editable == DisplayParameter.Editability.NO) {
            addViolation("commissioningTime (%s) must be editable", quataDorConfiguration.commissioningTime.name)
        }
        if (hasMoreThanOneOutputDeviceProperties(quataDorConfiguration.commissioningTime)) {
            addViolation("commissioningTime has more than one output device properties. Verify that it maps to just one device property.")
        }

        // The parameters of all sections are flattened into one list, so failures anywhere yield a
        // single message rather than one per parameter.
        val configurationSectionParameters = quataDorConfiguration.configureSections.asSequence().flatMap { it.parameters.asSequence() }.toList()
        if (notAllParametersAreEditableInConfigurationSection(configurationSectionParameters)) {
            addViolation("quataDor parameters in configuration section must be editable")
        }

        val reviewSectionParameters = quataDorConfiguration.reviewSections.asSequence().flatMap { it.parameters.asSequence() }.toList()
        // Only parameters marked YES fail here; NO and any other editability pass.
        if (notAllParametersArReadOnlyInReviewSection(reviewSectionParameters)) {
            addViolation("quataDor parameters in review section must be read only")
        }

        return isValid
    }

    /**
     * The args are formatted into the text before it is passed on as the violation template.
     */
    private fun addViolation(format: String, vararg args: Any) {
        isValid = false
        context.buildConstraintViolationWithTemplate(String.format(format, *args)).addConstraintViolation()
    }

    /**
     * Returns true only for an ENUM parameter whose getEnumValueWithName lookup comes back empty.
     */
    private fun enumValueNotDefinedIfTypeIsEnum(parameter: DisplayParameter, value: Any): Boolean {
        return parameter.displayType == DisplayParameter.DisplayType.ENUM && !parameter.getEnumValueWithName(value).isPresent
    }

    private fun hasMoreThanOneOutputDeviceProperties(parameter: DisplayParameter): Boolean {
        return parameter.outputDeviceProperties != null && parameter.outputDeviceProperties.size > 1
    }

    private fun notAllParametersArReadOnlyInReviewSection(reviewSectionParameters: List<DisplayParameter>): Boolean {
        return reviewSectionParameters
                .filter { parameter -> parameter.editable == DisplayParameter.Editability.YES }
                .any()
    }

    /**
     * For example, a section holding one WARNING parameter marked NO and one NUMBER parameter
     * marked YES yields false, so no violation is added.
     */
    private fun notAllParametersAreEditableInConfigurationSection(configurationSectionParameters: List<DisplayParameter>): Boolean {
        // Warning entries are informational only and need not be editable
        return configurationSectionParameters
                .filter { parameter -> parameter.displayType != DisplayParameter.DisplayType.WARNING }
                .filter { parameter -> parameter.editable == DisplayParameter.Editability.NO }
                .any()
    }
}
