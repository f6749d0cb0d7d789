/*
 * Checks a reset and restart configuration. Each parameter and its value must be set together. A
 * set parameter may map to at most one output device property, and a set value must be a Number.
 * The context and validity flag are kept in fields that isValid resets on entry. addViolation
 * records each failure without stopping, so every failed rule produces its own message in one
 * call.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.ResetAndRestartConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Checks the sanity of the reset and restart device configuration.
 */
class ResetAndRestartConfigurationValidator(val deviceProfile: DeviceProfile, val uiProfile: UiProfile) : ConstraintValidator<ValidResetAndRestartConfiguration, ResetAndRestartConfiguration> {

    override fun initialize(constraintAnnotation: ValidResetAndRestartConfiguration?) {
    }

    private lateinit var context: ConstraintValidatorContext
    /**
     * isValid sets this to true at the start of each call. Only addViolation sets it to false.
     */
    private var isValid = true;

    override fun isValid(configuration: ResetAndRestartConfiguration?, context: ConstraintValidatorContext?) : Boolean {
        // A null context or configuration throws a NullPointerException here instead of producing
        // a violation.
        this.context = context!!;
        this.isValid = true;

        // Worked case: a parameter set with a null value gives true xor false, which is true, so a
        // violation is recorded. Both null passes.
        if((configuration!!.resetConfigurationParameter != null) xor (configuration.resetConfigurationValue != null))
            addViolation("resetConfigurationParameter and resetConfigurationValue must be defined together.")
        if((configuration.restartDeviceParameter != null) xor (configuration.restartDeviceValue != null))
            addViolation("restartDeviceParameter and restartDeviceValue must be defined together.")

        // The null check comes first so that the !! cannot throw. A parameter with zero output
        // device properties passes this rule.
        if(configuration.resetConfigurationParameter != null && configuration.resetConfigurationParameter!!.getOutputDeviceProperties().size > 1)
            addViolation("resetConfigurationParameter has more than one output device property. Verify that it maps to just one device property.")
        if(configuration.restartDeviceParameter != null && configuration.restartDeviceParameter!!.getOutputDeviceProperties().size > 1)
            addViolation("restartDeviceParameter has more than one output device property. Verify that it maps to just one device property.")

        // The value is type-checked even when its parameter is missing, so one configuration can
        // collect both violations.
        if(configuration.resetConfigurationValue != null && configuration.resetConfigurationValue !is Number)
            addViolation("resetConfigurationValue is not a number.");
        if(configuration.restartDeviceValue != null && configuration.restartDeviceValue !is Number)
            addViolation("restartDeviceValue is not a number.");

        return isValid;
    }

    /**
     * The message goes through String.format, and the result is used as the violation template.
     */
    private fun addViolation(formatString: String, vararg args: Any?) {
        isValid = false;
        val message = String.format(formatString, * args)
        context.buildConstraintViolationWithTemplate(message).addConstraintViolation()
    }
}
