/*
 * Runs Bean Validation over UI profiles and device profiles and turns any failures into one
 * exception message. Each validate call builds a fresh Validator from the shared factory via
 * usingContext(), plugging in a constraint validator factory that carries the profiles being
 * checked, so the constraint validators can reach them. UI validation also gathers duplicate keys
 * reported by the import registry, and it returns non-fatal warnings that the constraint
 * validators add to a list during validate. Device validation needs only the device profile and
 * the special-purpose property names.
 */
package ch.evvarix.nfcapp.profile.validation

import android.content.Context
import app.scripting.JavaScriptMetadata
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.EepromOnlyParameterException
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.ProfileWarning
import javax.validation.ConstraintViolation
import javax.validation.Validator
import javax.validation.ValidatorFactory

class ProfileValidator (
    private val specialPurposeProperties: ProfilePropertyNames,
    private val beanValidatorFactory: ValidatorFactory,
    private val androidContext: Context,
    private val javascriptMetadata: JavaScriptMetadata,
    private val uiProfileImportRegistry: UiProfileImportRegistry,
    private val fileLoader: ProfileFileLoader,
) {
    /**
     * Builds a validator whose constraint validators all get the current profiles, the resolver
     * and the same warnings list; a new one is made per call because these inputs differ for every
     * profile.
     */
    private fun createUiValidator(
        deviceProfile: DeviceProfile,
        uiProfile: UiProfile,
        profileReferenceResolver: ProfileReferenceResolver,
        warnings: MutableList<ProfileWarning>,
    ): Validator =
        beanValidatorFactory.usingContext()
            .constraintValidatorFactory(
                ValidationConstraintFactory(
                    deviceProfile,
                    uiProfile,
                    androidContext,
                    javascriptMetadata,
                    fileLoader,
                    profileReferenceResolver,
                    warnings,
                )
            )
            .validator

    /**
     * Same pattern as for UI profiles, but the factory only receives the device profile and the
     * special-purpose property names.
     */
    private fun createDeviceValidator(
        deviceProfile: DeviceProfile,
    ): Validator =
        beanValidatorFactory.usingContext()
            .constraintValidatorFactory(
                DeviceProfileConstraintValidatorFactory(
                    deviceProfile,
                    specialPurposeProperties,
                )
            )
            .validator

    /**
     * Puts the duplicate messages first, then each violation as "path: message"; each violation
     * entry already starts with a newline, so joining them with another newline leaves a blank
     * line between entries.
     */
    private fun buildUiReport(
        duplicateViolations: List<String>,
        constraintViolations: Set<ConstraintViolation<*>>,
    ) : String {
        val violationMessages = constraintViolations
            .map { "\n${it.propertyPath}: ${it.message}" }
            .toList()
        return duplicateViolations.joinToString("\n") + "\n" + violationMessages.joinToString("\n")
    }

    private fun buildDeviceReport(
        constraintViolations: Set<ConstraintViolation<*>>,
    ) : String {
        val violationMessages = constraintViolations
            .map { "\n${it.propertyPath}: ${it.message}" }
            .toList()
        return violationMessages.joinToString("\n")
    }

    /**
     * Sorts each group on its own as text and then appends the groups, so the report lists all
     * string duplicates, then parameters, then configured workflows. Within a group the "Duplicate
     * ... '" prefix is shared, so entries end up ordered by key. An empty list means the registry
     * reported no duplicates.
     */
    private fun collectDuplicateReports() : MutableList<String> {
        val duplicateStrings = uiProfileImportRegistry.findDuplicateStrings()
        val duplicateParameters = uiProfileImportRegistry.findDuplicateParameters()
        val duplicateConfiguredWorkflowResources = uiProfileImportRegistry.findDuplicateConfiguredWorkflows()
        val messages = mutableListOf<String>()

        duplicateStrings.forEach { (key, sources) ->
            messages.add("Duplicate string '$key' found in: $sources")
        }
        messages.sort()
        val parameterMessages = mutableListOf<String>()
        duplicateParameters.forEach { (key, sources) ->
            parameterMessages.add("Duplicate parameter '$key' found in: $sources")
        }
        parameterMessages.sort()
        messages.addAll(parameterMessages)
        val mutableWorkflowMessages = mutableListOf<String>()
        duplicateConfiguredWorkflowResources.forEach { (key, sources) ->
            mutableWorkflowMessages.add("Duplicate configuredWorkflow '$key' found in: $sources")
        }
        mutableWorkflowMessages.sort()
        messages.addAll(mutableWorkflowMessages)

        return messages
    }

    @Throws(EepromOnlyParameterException::class)
    fun validateUiProfile(
        profileName: String?,
        profile: UiProfile,
        deviceProfile: DeviceProfile,
        profileReferenceResolver: ProfileReferenceResolver
    ): List<ProfileWarning> {
        val warnings = mutableListOf<ProfileWarning>()
        // Duplicates are gathered before validation and checked together with the violations, so
        // either kind on its own fails the profile.
        val duplicateReports = collectDuplicateReports()
        // The warnings list goes to the factory and is filled during validate; it reaches the
        // caller only when validation passes, because a failure throws instead.
        val constraints = createUiValidator(deviceProfile, profile, profileReferenceResolver, warnings)
        val violations = constraints.validate(profile)
        if (violations.isNotEmpty() || duplicateReports.isNotEmpty()) {
            throw EepromOnlyParameterException("Validation of UI profile '$profileName' failed:\n${buildUiReport(duplicateReports, violations)}")
        }
        return warnings
    }

    @Throws(EepromOnlyParameterException::class)
    fun validateDeviceProfile(deviceProfile: DeviceProfile) {
        val deviceConstraints = createDeviceValidator(deviceProfile)
        val deviceViolations = deviceConstraints.validate(deviceProfile)
        if (deviceViolations.isNotEmpty()) {
            val deviceReport = buildDeviceReport(deviceViolations)
            throw EepromOnlyParameterException("Validation of Device profile '${deviceProfile.name}' failed:\n$deviceReport")
        }
    }
}
