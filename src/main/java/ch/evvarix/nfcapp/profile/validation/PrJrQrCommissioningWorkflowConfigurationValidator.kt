/*
 * Validates a workflow configuration against each profile it claims to be compatible with. isValid
 * resolves every referenced profile and creates one CompatibilityChecker per profile. A reference
 * that fails to resolve becomes null and records a violation. Each checker walks the display
 * parameters of all configuration sections, looks up the parameter of the same name in the
 * resolved profile and compares the output and input device properties field by field. Every
 * failure adds a violation to the shared ConstraintValidatorContext, prefixed with the workflow id
 * and the profile reference.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DhvDdv
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.PrJrQrCommissioningWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

import kotlin.reflect.full.memberProperties

/**
 * Checks that all device properties that are referenced in a PR/JR/QR commissioning workflow configuration are equal to their counterparts in the compatible profiles.
 *
 * A profile is compatible if it has every display parameter of the workflow's configuration sections,
 * if their input and output device properties have the same names,
 * and if these device properties agree in all fields of [DeviceProperty] except the ignored ones.
 */
class PrJrQrCommissioningWorkflowConfigurationValidator(private val profileReferenceResolver: ProfileReferenceResolver)
    : ConstraintValidator<ValidPrJrQrCommissioningWorkflowConfiguration, PrJrQrCommissioningWorkflowConfiguration> {

    companion object {
        // Fields that may differ between a device property and its counterpart in a compatible profile
        private val namesOfPropertiesToIgnore = listOf(
            DeviceProperty::eepromDataBlockIndex,
            DeviceProperty::address,
            DeviceProperty::defaultValue,
            DeviceProperty::devicePropertyId,
            DeviceProperty::isPublishedInCloud,
            DeviceProperty::isPrivacyRelevant,
            DeviceProperty::cloudUploadType,
            DeviceProperty::softwareModuleVersionKey
        ).map { it.name }.toSet()

        /**
         * Compared fields are every member property of DeviceProperty not named in the ignore set,
         * found by reflection once. A field added to DeviceProperty is therefore compared
         * automatically unless it is also added to the ignore list.
         */
        val propertyValuesToBeEqual = DeviceProperty::class.memberProperties.filter { it.name !in namesOfPropertiesToIgnore }
    }

    override fun initialize(constraintAnnotation: ValidPrJrQrCommissioningWorkflowConfiguration?) {
    }

    override fun isValid(value: PrJrQrCommissioningWorkflowConfiguration, context: ConstraintValidatorContext): Boolean {
        // map is eager, so every profile is resolved, and load failures are reported, before any
        // checker runs. The following all then stops at the first null or incompatible checker, so
        // profiles after it are never checked.
        return value.compatibleProfiles.map {
            try {
                val profile = profileReferenceResolver.resolve(it.dhv, it.ddv)
                CompatibilityChecker(value, it, profile, context)
            }
            catch (e: Exception) {
                addViolation(context, value, it, "Failed to load profile")
                null
            }
        }.all { it?.isCompatible() == true }
    }

    private fun addViolation(context: ConstraintValidatorContext, workflow: PrJrQrCommissioningWorkflowConfiguration, profile: DhvDdv, message: String) {
        context.buildConstraintViolationWithTemplate("PR/JR/QR Commissioning Workflow '${workflow.id}' is not compatible with profile $profile: $message").addConstraintViolation()
    }

    /**
     * Produces an order-independent key, for example names b, a become "[a, b]". Duplicate names
     * still count, so [a, a] differs from [a].
     */
    private fun propertyNames(names: Iterable<DeviceProperty>) = names.map { it.name }.sorted().toString()


    /**
     * Holds the state for checking one profile reference. It is inner so it can reach addViolation
     * and propertyNames.
     */
    private inner class CompatibilityChecker(private val workflow: PrJrQrCommissioningWorkflowConfiguration, private val dhvDdv: DhvDdv, private val otherProfile: UiProfile, private val context: ConstraintValidatorContext) {

        private fun reportViolation(message: String) {
            addViolation(context, workflow, dhvDdv, message)
        }

        private fun compareDeviceProperties(originalParameter: DisplayParameter, otherParameter: DisplayParameter, type: String, getProperties: (DisplayParameter) -> Iterable<DeviceProperty>): Boolean {
            val properties = getProperties(originalParameter)
            val otherProperties = getProperties(otherParameter)
            // Matching sorted name lists guarantee that each name below has a counterpart. With
            // duplicate names, find returns the first match.
            if(propertyNames(properties) != propertyNames(otherProperties)) {
                reportViolation("Differing $type device properties for display parameter '${originalParameter.name}'. Expected ${propertyNames(properties)}, but was ${propertyNames(otherProperties)}")
                return false
            }
            return properties.all { property ->
                val correspondingProperty = requireNotNull(otherProperties.find { it.name == property.name })
                // The nested all calls stop at the first differing field, so at most one field
                // violation is reported per parameter and direction.
                return@all propertyValuesToBeEqual
                    .all { getProperty ->
                        return@all if(getProperty(property) == getProperty(correspondingProperty))
                            true
                        else {
                            reportViolation("Differing value for field '${getProperty.name}' in $type device property '${property.name}' of display parameter '${originalParameter.name}'")
                            false
                        }
                    }
            }
        }

        private fun arePropertiesEqual(originalParameter: DisplayParameter, otherParameter: DisplayParameter): Boolean {
            // Because of &&, input properties are compared only when the output properties
            // matched.
            return compareDeviceProperties(originalParameter, otherParameter, "output") { it.outputDeviceProperties }
                && compareDeviceProperties(originalParameter, otherParameter, "input") { it.inputDeviceProperties }
        }

        fun isCompatible(): Boolean {
            return workflow
                .configurationSections
                .map { it.parameters }
                .flatten()
                .all { parameter ->
                    val otherParameter = otherProfile.getParameter(parameter.name)
                    if(otherParameter == null) {
                        reportViolation("There is no display parameter with name '${parameter.name}'")
                        // all is inline, so this return exits isCompatible itself with false,
                        // skipping the remaining parameters.
                        return false
                    }

                    return@all arePropertiesEqual(parameter, otherParameter)
                }
        }
    }
}
