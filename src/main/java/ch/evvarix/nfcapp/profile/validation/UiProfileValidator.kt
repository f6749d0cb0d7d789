/*
 * Validates a whole UI profile by handing each isValid call to a fresh ProfileChecker, which runs
 * a fixed series of checks over parameters, input hints, screens, buttons and the mid,
 * calibration, reset, restart, ownership and text-component settings. Each check adds one
 * constraint violation per problem found and clears the checker's valid flag. All checks run, so
 * every problem is reported in a single pass. Screen images are resolved through the profile file
 * loader against the device profile's source, with the shared warnings list passed along.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.ProfileException
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfileWarning
import ch.evvarix.nfcapp.profile.SlaveType
import ch.evvarix.nfcapp.profile.getExactlyOneBrokeredSlaveForType

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * validates the whole profile.
 *
 * the following validations are implemented:
 * - output properties must not appear in more than one parameter (either in [DisplayParameter.outputDeviceProperties]
 *   or [DisplayParameter.overriddenDeviceProperties]
 *
 * - all input hints are valid (must reference existing display parameter etc.)
 *
 * - all screens refer to images that are present in the file loader
 */
internal class UiProfileValidator(
        private val fileLoader: ProfileFileLoader,
        private val warnings: MutableList<ProfileWarning>) : ConstraintValidator<ValidUiProfile, UiProfile> {
    override fun initialize(constraintAnnotation: ValidUiProfile) {
    }

    override fun isValid(uiProfile: UiProfile, context: ConstraintValidatorContext): Boolean {
        // Without this, the generic message of the constraint annotation would be reported next to
        // the specific messages the checker adds.
        context.disableDefaultConstraintViolation()

        // A new checker per call gives each validation its own valid flag, so results do not leak
        // between calls.
        return ProfileChecker(context, uiProfile, fileLoader, warnings).validate()
    }

    /**
     * Holds one validation run: the context that receives violations, the profile being checked
     * and the valid flag that any failing check clears.
     */
    private class ProfileChecker(
        private val context: ConstraintValidatorContext,
        private val uiProfile: UiProfile,
        private val fileLoader: ProfileFileLoader,
        private val warnings: MutableList<ProfileWarning>
    ) {
        private var valid: Boolean = true

        private fun addViolation(violationText: String) {
            valid = false
            context
                    .buildConstraintViolationWithTemplate(violationText)
                    .addConstraintViolation()
        }

        private fun checkZalveNixConfiguration() {
            // -- if a mid report configuration is specified, we need the brokered sensor module for it

            if (uiProfile.zalveNixConfiguration != null) {
                // The violation is added when the brokered-slave lookup for MID_SENSOR throws
                // ProfileException.
                checkBrokeredSlaveExists(SlaveType.MID_SENSOR, "mid report can not be configured if " +
                        "component modelling information for the sensor module is not available.")
            }
        }

        private fun checkDigitalOwnershipWorkflow() {
            val digitalOwnershipConfiguration = uiProfile.digitalOwnershipWorkflowConfiguration
            // Applies only when a via-device workflow name is set; the check passes if any
            // configurable workflow has exactly that name.
            if (digitalOwnershipConfiguration?.digitalOwnershipViaDeviceWorkflowName != null &&
                uiProfile.configurableWorkflows.none {
                    it.name == digitalOwnershipConfiguration.digitalOwnershipViaDeviceWorkflowName
                }) {
                addViolation("deviceOwnershipViaDeviceWorkflowName $digitalOwnershipConfiguration must reference an existing configurableWorkflow.")
            }
        }

        /**
         * checks that the given [SlaveType] is represented by exactly one device profile entry.
         */
        private fun checkBrokeredSlaveExists(type: SlaveType, errorMessage: String) {
            // Only a ProfileException from the lookup becomes a violation; any other exception
            // propagates out of the validation.
            try {
                uiProfile.deviceProfile.getExactlyOneBrokeredSlaveForType(type)
            } catch (exception: ProfileException) {
                addViolation(errorMessage)
            }
        }

        private fun checkCalibrationButton() {
            // Unlike the other button checks, this one identifies the button by its parameter name
            // rather than by its button action.
            if (uiProfile.parameters.any { it.displayType == DisplayParameter.DisplayType.BUTTON && it.name == "START_CALIBRATION_DIALOG" }
                    && uiProfile.calibrationConfiguration == null) {
                addViolation("If START_CALIBRATION_DIALOG button is referenced, calibration needs to be configured in UiProfile.")
            }
        }

        /**
         * checks that all display parameters that are referenced within [DisplayParameter.inputHint] exist.
         *
         * open question: should we allow forward references, i.e. that a parameter can reference another one that
         * is specified later in the profile? Currently, we check the whole profile, so this is possible.
         */
        private fun checkInputHintReferences(displayParameter: DisplayParameter) {
            val inputHint = displayParameter.inputHint ?: return

            // Every value of the input hint map is scanned, and each match of the reference
            // pattern yields a referenced name from capture group 1.
            inputHint.values.values.forEach {
                val inputHintMatcher = DisplayParameter.PARAMETER_REFERENCE_PATTERN.matcher(it)

                while (inputHintMatcher.find()) {
                    // the expression inside the curly braces ${...}
                    val referencedParameterName = inputHintMatcher.group(1)

                    // Each occurrence is checked separately, so an unknown name referenced twice
                    // yields two violations.
                    if (!uiProfile.hasParameter(referencedParameterName)) {
                        addViolation("""reference to unknown display parameter ('\$\{$referencedParameterName\}') in inputHint for '${displayParameter.name}'""")
                    }
                }
            }
        }

        private fun checkInputHints() {
            uiProfile.parameters.forEach {
                checkInputHintReferences(it)
            }
        }

        private fun checkQuataDorButton() {
            // Fails only when a button with the START_MID_ACTIVATION action exists and no quataDor
            // configuration is set; a profile without such a button passes even without the
            // configuration.
            if (uiProfile.parameters.any {
                        it.displayType == DisplayParameter.DisplayType.BUTTON && it.buttonAction == DisplayParameter.ButtonAction.START_MID_ACTIVATION
                    }
                    && uiProfile.quataDorConfiguration == null) {
                addViolation("If START_MID_ACTIVATION button is referenced, mid activation needs to be configured in UiProfile.")
            }
        }

        private fun checkMidConfigurationPaired() {
            // Compares the two null tests, so the check passes when both configurations are
            // present or both are absent, and fails when exactly one is set.
            if ((uiProfile.zalveNixConfiguration == null) != (uiProfile.quataDorConfiguration == null)) {
                addViolation("Both mid configuration and activation must be configured")
            }
        }

        private fun checkZalveNixButton() {
            if (uiProfile.parameters.any {
                        it.displayType == DisplayParameter.DisplayType.BUTTON && it.buttonAction == DisplayParameter.ButtonAction.START_MID_REPORT
                    }
                    && uiProfile.zalveNixConfiguration == null) {
                addViolation("If START_MID_REPORT button is referenced, mid report needs to be configured in UiProfile.")
            }
        }

        private fun checkOutputPropertiesDisjunct() {
            // Pools the output and overridden properties of all parameters and counts them by
            // name. Example: A outputs p1 and B overrides p1, so p1 counts 2 and is listed. A name
            // repeated within a single parameter is also counted twice. All duplicate names go
            // into one violation.
            val allDeviceProperties = uiProfile.parameters.flatMap { it.outputDeviceProperties + it.overriddenDeviceProperties }
                    .groupingBy { it.name }
                    .eachCount()
                    .filterValues { it > 1 }
                    .keys

            if (allDeviceProperties.isNotEmpty()) {
                addViolation("the 'outputDeviceProperties' of the parameters in the UI profile are not disjunct (duplicates: $allDeviceProperties)")
            }
        }

        private fun checkResetButton() {
            // Requires both a reset-and-restart configuration and its resetConfigurationParameter;
            // through the safe call, a missing configuration fails the same way as a missing
            // parameter.
            if (uiProfile.parameters.any {
                        it.displayType == DisplayParameter.DisplayType.BUTTON && it.buttonAction == DisplayParameter.ButtonAction.RESET_CONFIGURATION
                    } && uiProfile.resetAndRestartConfiguration?.resetConfigurationParameter == null) {
                addViolation("If RESET_CONFIGURATION button is referenced, reset configuration and resetConfigurationParameter needs to be configured in UiProfile.")
            }
        }

        private fun checkRestartButton() {
            // Same rule as the reset check, but keyed on RESTART_DEVICE and requiring
            // restartDeviceParameter.
            if (uiProfile.parameters.any {
                        it.displayType == DisplayParameter.DisplayType.BUTTON && it.buttonAction == DisplayParameter.ButtonAction.RESTART_DEVICE
                    } && uiProfile.resetAndRestartConfiguration?.restartDeviceParameter == null) {
                addViolation("If RESTART_DEVICE button is referenced, reset configuration and restartDeviceParameter needs to be configured in UiProfile.")
            }
        }

        /**
         * validate that reusable text components are used correctly:
         *
         * for each reusableTextComponentGroupId there must be exactly one 'root' parameter.
         */
        private fun checkReusableTextComponentGroups() {
            // Parameters without a group id are ignored, and each distinct id is checked once.
            // Example: ids g, g, h with both g parameters marked as root gives counts g=2 and h=0,
            // so two violations.
            uiProfile.parameters.mapNotNull { it.reusableTextComponentGroupId }.toSet().forEach { groupId ->
                val rootParametersWithThatGroupId = uiProfile.parameters.count {
                    it.reusableTextComponentGroupId == groupId && it.isReusableTextComponentGroupRoot
                }

                if (rootParametersWithThatGroupId != 1) {
                    addViolation("there must be exactly one parameter with isReusableTextComponentGroupRoot=yes " +
                            "for reusableTextComponentGroupId '$groupId', but profile contains $rootParametersWithThatGroupId such parameters")
                }
            }
        }

        private fun checkScreenImages() {
            // Setting both image and getImageName is reported, but both sources are still
            // collected and resolved below.
            uiProfile.screens.forEach { screen ->
                if (screen.image != null && screen.getImageName != null) {
                    addViolation(
                            "both 'image' and 'getImageName' are defined for screen '${screen.layout}'. At most one of the two may be specified.")
                }

                val imageNames = mutableListOf<String>()

                // collect all possible candidates
                screen.image?.let { imageNames.add(it) }
                // Names are taken from the function's code text by pattern, so only file names
                // written out in that text are found; a function without code adds none.
                screen.getImageName?.let { function ->
                    function.code?.let {
                        imageNames.addAll(it.findImageNames())
                    }
                }


                // check that they can be resolved
                imageNames.forEach { imageName ->
                    if (!fileLoader.exists(imageName, uiProfile.deviceProfile.source, ProfileFileLoader.LoadMode.LENIENT, warnings)) {
                        // Each name that the loader cannot find in lenient mode gives its own
                        // violation naming the screen's layout.
                        addViolation("image '$imageName' is missing (referenced from screen '${screen.layout}')")
                    }
                }
            }
        }

        /**
         * Runs every check in turn without stopping at failures; since the checks only add
         * violations, their order decides only the order of the reported messages.
         */
        fun validate(): Boolean {
            checkOutputPropertiesDisjunct()
            checkInputHints()
            checkScreenImages()
            checkCalibrationButton()
            checkQuataDorButton()
            checkZalveNixButton()
            checkZalveNixConfiguration()
            checkMidConfigurationPaired()
            checkResetButton()
            checkRestartButton()
            checkDigitalOwnershipWorkflow()
            checkReusableTextComponentGroups()

            return valid
        }
    }

    companion object {
        /**
         * Matches a letter followed by letters, digits, underscores or hyphens and ending in .png,
         * .jpg or .jpeg, ignoring case. Example: in show('Logo_2.PNG') the match starting at
         * "show" fails at the parenthesis, so the result is Logo_2.PNG.
         */
        private val IMAGE_NAME_REGEX = Regex("[a-z][a-z0-9_\\-]*\\.(png|jpg|jpeg)", setOf(RegexOption.IGNORE_CASE))

        /**
         * Returns every non-overlapping match in order, duplicates included, so a name that
         * appears twice is checked twice.
         */
        fun String.findImageNames(): List<String> = IMAGE_NAME_REGEX.findAll(this).map { it.value }.toList()
    }
}
