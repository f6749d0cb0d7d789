/*
 * Checks a simple commissioning workflow configuration against the UI profile, the device profile
 * and the profile files, and reports each problem as a separate constraint violation. isValid
 * stores the context, resets the result flag and then runs five independent checks in a fixed
 * sequence. Each check calls addViolation for every problem it finds, which clears the flag and
 * records a message. The fields hold per-call state, so one isValid result depends only on the
 * checks run since that call began.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.SimpleCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfileWarning

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Validates the whole simple commissioning workflow configuration.
 */
internal class SimpleCommissioningConfigurationValidator(
    val uiProfile: UiProfile,
    val deviceProfile: DeviceProfile,
    val fileLoader: ProfileFileLoader,
    val warnings: MutableList<ProfileWarning>
) : ConstraintValidator<ValidSimpleCommissioningConfiguration, SimpleCommissioningWorkflowConfiguration> {
    /**
     * Set at the start of each isValid call and read by addViolation, so running any check before
     * isValid has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var context: ConstraintValidatorContext
    /**
     * Cleared by addViolation and reset to true at the start of every isValid call, so a failure
     * in one call does not carry over into the next.
     */
    private var isValid = true

    override fun initialize(constraintAnnotation: ValidSimpleCommissioningConfiguration?) {}

    override fun isValid(
        configuration: SimpleCommissioningWorkflowConfiguration,
        context: ConstraintValidatorContext
    ): Boolean {
        this.context = context
        isValid = true

        // Every check runs whatever the earlier ones found, so one call reports all problems at
        // once rather than stopping at the first.
        validateSuccessImage(configuration)
        validateReadOnlyParametersArePresentInDeviceProfile(configuration)
        validateSuccessMessageStringsArePresentInDeviceProfile(configuration)
        validateExcludedParametersAreNotListedInGroups(configuration)
        validateOutputDevicePropertiesOfExcludedParametersAreNotAccidentallyWritten(configuration)

        return isValid
    }

    /**
     * Uses the given text as the message template of a new violation and marks the current
     * validation as failed.
     */
    private fun addViolation(violationDetail: String) {
        isValid = false
        context
            .buildConstraintViolationWithTemplate(violationDetail)
            .addConstraintViolation()
    }

    private fun validateExcludedParametersAreNotListedInGroups(configuration: SimpleCommissioningWorkflowConfiguration) {
        // A missing group list is treated as empty, so no excluded parameter can clash with groups
        // in that case; membership is decided by equality of the parameter objects.
        val displayParameters = (configuration.displayParameterGroups ?: emptyList()).flatten()

        (configuration.excludeDisplayParameters).filter {
            it in displayParameters
        }.forEach {
            addViolation("Excluded display parameter '${it.name}' cannot be listed as part of the displayParameterGroups")
        }
    }


    /**
     * An excluded display parameter can be still accidentally changed by
     * another parameter which references the same output property.
     */
    private fun validateOutputDevicePropertiesOfExcludedParametersAreNotAccidentallyWritten(configuration: SimpleCommissioningWorkflowConfiguration) {
        // Compares each excluded parameter's output properties with those of every parameter that
        // is not excluded. Example: excluded A writes {p1, p2} and B, not excluded, writes {p2};
        // the intersection is {p2}, and unless the name p2 is in overriddenDeviceProperties one
        // violation names A, p2 and B.
        configuration.excludeDisplayParameters.forEach { excludedParameter ->
            uiProfile.parameters
                .subtract(configuration.excludeDisplayParameters)
                .forEach { parameterThatResetsExcludedParameterProperty ->
                    (excludedParameter.outputDeviceProperties intersect parameterThatResetsExcludedParameterProperty.outputDeviceProperties)
                        .filterNot { property -> property.name in configuration.overriddenDeviceProperties }
                        .forEach { property ->
                            addViolation("""Excluded display parameter '${excludedParameter.name}' references output property '${property.name}' """ +
                                "which is also referenced by display parameter '${parameterThatResetsExcludedParameterProperty.name}'. " +
                                "You must either also exclude '${parameterThatResetsExcludedParameterProperty.name}' or add '${property.name}' " +
                                "to the overriddenDeviceProperties")
                        }
                }
        }
    }

    /**
     * Checks that listed device properties are present in the device profile.
     * For this it's sufficient to check that a device property with that name exists.
     */
    private fun validateReadOnlyParametersArePresentInDeviceProfile(configuration: SimpleCommissioningWorkflowConfiguration) {
        // A null or empty list passes. Each listed name must resolve to a property of the device
        // profile, and each unresolved name yields its own violation.
        configuration.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget?.takeIf { it.isNotEmpty() }?.forEach { propertyName ->
            deviceProfile.getPropertyByName(propertyName) ?: addViolation("Device property with name $propertyName is not present in device profile.")
        }
    }

    private fun validateSuccessImage(configuration: SimpleCommissioningWorkflowConfiguration) {
        configuration.successPicture?.let { successPictureName ->
            if (!fileLoader.exists(successPictureName, deviceProfile.source, ProfileFileLoader.LoadMode.LENIENT, warnings)) {
                addViolation("Image '$successPictureName' is missing (referenced from simple commissioning workflow)")
            }
        }
    }

    private fun validateSuccessMessageStringsArePresentInDeviceProfile(configuration: SimpleCommissioningWorkflowConfiguration) {
        // Putting the two names into a set means that if both fields hold the same name, it is
        // looked up and reported only once.
        setOf(
            configuration.successMessageNameDeviceProperty,
            configuration.successMessageSerialNumberDeviceProperty
        ).forEach { propertyName ->
            deviceProfile.getPropertyByName(propertyName) ?: addViolation("Device property with name $propertyName is not present in device profile.")
        }
    }
}
