/*
 * Bean Validation validator that accepts a display parameter description unless it names an image
 * the profile file loader cannot find. The lookup uses the device profile's source and lenient
 * load mode, and the warnings list is passed through to the loader. isValid stores the context and
 * resets the flag, and only then can addViolation record a message.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameterDescription
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfileWarning

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Checks that the image of a display parameter description exists.
 */
class DisplayParameterDescriptionValidator(
    private val fileLoader: ProfileFileLoader,
    private val deviceProfile: DeviceProfile,
    private val warnings: MutableList<ProfileWarning>
) :
    ConstraintValidator<ValidDisplayParameterDescription, DisplayParameterDescription> {

    private lateinit var context: ConstraintValidatorContext
    private var isValid = true

    override fun initialize(constraintAnnotation: ValidDisplayParameterDescription?) {
    }

    override fun isValid(
        value: DisplayParameterDescription,
        context: ConstraintValidatorContext
    ): Boolean {
        this.context = context
        // Reset on every call because one instance may check several descriptions, and a false
        // left from an earlier call would otherwise carry over.
        isValid = true

        if (value.image.isNotEmpty()) {
            if (fileLoader.exists(value.image, deviceProfile.source, ProfileFileLoader.LoadMode.LENIENT, warnings).not()) {
                addViolation("image '%s' is missing", value.image)
            }
        }

        return isValid
    }

    private fun addViolation(formatString: String, vararg args: Any) {
        isValid = false

        val msg = formatString.format(*args)
        context.buildConstraintViolationWithTemplate(msg).addConstraintViolation()
    }
}
