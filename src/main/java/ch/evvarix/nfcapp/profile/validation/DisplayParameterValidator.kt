/*
 * Validates one display parameter of a UI profile against its cross-field rules. These cover
 * display type against button actions, enum values and text settings, and how input, output and
 * overridden device properties relate. They also cover script functions and their JavaScript
 * syntax, value ranges, scaling, reset, warning and health flags, and the trending configuration.
 * isValid disables the default violation and builds a fresh ParameterChecker for each parameter,
 * which runs every check in a fixed order without stopping at the first failure. Each broken rule
 * goes to a ViolationReporter, which appends the parameter name, escapes the text for the message
 * template and clears its valid flag; that flag is the result.
 */
package ch.evvarix.nfcapp.profile.validation

import app.scripting.JavaScriptValidator

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.PropertyType

import com.google.common.collect.Iterables

import java.util.EnumSet

import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * uiProfile is the whole profile the parameter belongs to; it supplies the configured workflows,
 * the commissioning configuration and the context for trending validation.
 */
class DisplayParameterValidator(private val uiProfile: UiProfile, private val javascriptSyntaxChecker: JavaScriptValidator) :
    ConstraintValidator<ValidDisplayParameter, DisplayParameter> {

    /**
     * One instance serves every parameter this validator checks; it is handed the current
     * parameter's reporter on each call.
     */
    private val trendingSpecificationValidator = TrendingValidator()

    override fun initialize(constraintAnnotation: ValidDisplayParameter?) {}

    override fun isValid(parameter: DisplayParameter?, context: ConstraintValidatorContext): Boolean {
        // Disabled before the null check, so a null parameter returns false without any message,
        // neither the default one nor a custom one.
        context.disableDefaultConstraintViolation()

        parameter ?: return false

        return ParameterChecker(context, parameter).runAllChecks()
    }

    /**
     * Inner, so the checks can reach uiProfile and the syntax checker; a new instance per
     * parameter keeps one parameter's valid flag from carrying over into the next.
     */
    private inner class ParameterChecker(context: ConstraintValidatorContext, private val parameter: DisplayParameter) {
        private val reporter = ViolationReporter(context, parameter)

        /**
         * Every check runs even after an earlier one failed, so all violations of a parameter are
         * reported together; the reporter's flag is read only once, at the end.
         */
        fun runAllChecks(): Boolean {
            checkMinMaxValues()
            checkScriptFunctions()
            checkInputContainsOutputs()
            checkOverriddenOutputs()
            checkSingleInputProperty()
            checkSingleOutputProperty()
            checkEnumValues()
            checkOutputWritable()
            checkResettable()
            checkChangeWarning()
            checkHealthStatus()
            checkScalingOffset()
            checkButtons()
            checkTextParameter()
            trendingSpecificationValidator.validateTrending(parameter.trendingConfiguration, reporter, uiProfile)
            checkReusableTextGroup()
            return reporter.isValid
        }

        private fun checkReusableTextGroup() {
            // A reusable text group id is allowed only on STRING parameters; null and empty both
            // count as absent here.
            if (parameter.reusableTextComponentGroupId.isNullOrEmpty().not() && parameter.displayType != DisplayParameter.DisplayType.STRING) {
                reporter.report("parameter with type ${parameter.displayType} must not have reusableTextComponentGroupId defined")
            }
            // Here a blank id also counts as missing, unlike the empty check above: a STRING root
            // with id " " passes the first check but is reported by this one.
            if (parameter.isReusableTextComponentGroupRoot && parameter.reusableTextComponentGroupId.isNullOrBlank()) {
                reporter.report("reusableTextComponentGroupId must be defined if isReusableTextComponentGroupRoot is set")
            }
        }

        private fun checkScalingOffset() {
            // Scaling 1.0 with offset 0.0 leaves values unchanged and skips the check; a factor of
            // 2.0 with offset 0.0 already triggers it.
            if (parameter.scalingFactor != 1.0 || parameter.offsetValue != 0.0) {
                // Only a single input property must carry the parameter's name; with zero or
                // several inputs nothing is checked.
                if (parameter.inputDeviceProperties.size == 1 && Iterables.getOnlyElement(parameter.inputDeviceProperties).name != parameter.name) {
                    reporter.report(
                        "parameter (%s) may not be named differently than its only inputDeviceProperty (%s) if offset or scalingFactor are defined",
                        parameter.name,
                        Iterables.getOnlyElement(parameter.inputDeviceProperties).name
                    )
                }
            }
        }

        private fun checkButtons() {
            checkButtonAction()
            checkButtonFields()
        }

        private fun checkButtonAction() {
            if (parameter.displayType == DisplayParameter.DisplayType.BUTTON) {
                // Either of the two action fields satisfies the requirement.
                if (parameter.buttonAction == null && parameter.dpButtonAction == null) {
                    reporter.report("button parameter must have a buttonAction defined")
                }

                // The workflow is looked up by the parameter's own name, so the button and the
                // workflow must share that name.
                if (parameter.buttonAction == DisplayParameter.ButtonAction.CONFIGURED_WORKFLOW) {
                    if (!uiProfile.configurableWorkflows.any { it.name == parameter.name }) {
                        reporter.report("No workflow with name %s configured.", parameter.name)
                    }
                }

                if (parameter.buttonAction == DisplayParameter.ButtonAction.PR_JR_QR_COMMISSIONING) {
                    if (uiProfile.prJrQrCommissioningConfiguration == null) {
                        reporter.report("No PR/JR/QR Commissioning workflow configured.")
                    }
                }

            } else {
                // Any non-button parameter must leave both action fields null.
                if (parameter.buttonAction != null || parameter.dpButtonAction != null) {
                    reporter.report("parameter with type %s can not have a buttonAction", parameter.displayType)
                }
            }
        }

        private fun checkButtonFields() {
            if (parameter.displayType == DisplayParameter.DisplayType.BUTTON) {
                if (parameter.getDisplayValue != null) {
                    reporter.report("button parameter can not have getDisplayValue function")
                }
                if (parameter.setDeviceValues != null) {
                    reporter.report("button parameter can not have setDeviceValues function")
                }
                // NO is the only editable value a button may have.
                if (parameter.editable != DisplayParameter.Editability.NO) {
                    reporter.report("button parameter can not have editable defined")
                }
            }
        }

        private fun checkHealthStatus() {
            if (parameter.getHealthStatus == null) return
            if (parameter.expertMode) {
                reporter.report("parameter with getHealthStatus must not have expertMode flag set")
            }
        }

        private fun checkChangeWarning() {
            if (parameter.changeWarningMessage == null) return
            if (parameter.isResettable) {
                reporter.report("parameter with a change warning must must not be resettable")
            }
        }

        private fun checkInputContainsOutputs() {
            val inputDeviceProperties = parameter.inputDeviceProperties
            val outputDeviceProperties = parameter.outputDeviceProperties
            // Outputs must be a subset of inputs; an empty output set always passes.
            if (!inputDeviceProperties.containsAll(outputDeviceProperties)) {
                reporter.report("inputDeviceProperties does not contain all outputDeviceProperties")
            }
        }

        private fun checkOverriddenOutputs() {
            val outputDeviceProperties = parameter.outputDeviceProperties
            val overriddenDeviceProperties = parameter.overriddenDeviceProperties
            // Overridden properties must likewise be a subset of outputs, so overridden, output
            // and input sets nest in that order.
            if (!outputDeviceProperties.containsAll(overriddenDeviceProperties)) {
                reporter.report("outputDeviceProperties does not contain all overriddenDeviceProperties")
            }
        }

        private fun checkSingleInputProperty() {
            // Without getDisplayValue the single input is shown directly, so its type must fit the
            // display type; with a script, no type check is done.
            if (parameter.inputDeviceProperties.size == 1 && parameter.getDisplayValue == null) {
                val deviceProperty = Iterables.getOnlyElement(parameter.inputDeviceProperties)
                checkPropertyType(deviceProperty)
            }
        }

        private fun checkSingleOutputProperty() {
            if (parameter.outputDeviceProperties.size == 1 && parameter.setDeviceValues == null) {
                // When the input and output sets are equal, the output is not type-checked again;
                // it was checked as an input only if getDisplayValue is null.
                if (parameter.inputDeviceProperties != parameter.outputDeviceProperties) {
                    val deviceProperty = Iterables.getOnlyElement(parameter.outputDeviceProperties)
                    checkPropertyType(deviceProperty)
                }
            }
        }

        private fun checkPropertyType(deviceProperty: DeviceProperty) {
            when (parameter.displayType) {
                // ENUM and NUMBER parameters accept INTEGER or REAL properties.
                DisplayParameter.DisplayType.ENUM, DisplayParameter.DisplayType.NUMBER -> {
                    if (deviceProperty.type != PropertyType.INTEGER && deviceProperty.type != PropertyType.REAL) {
                        reporter.report(
                            "device property %s has type %s, which is not supported for parameters with display type %s; must be %s",
                            deviceProperty.name,
                            deviceProperty.type,
                            parameter.displayType,
                            PropertyType.INTEGER
                        )
                    }
                }

                DisplayParameter.DisplayType.STRING -> {
                    // STRING parameters accept STRING or SERIAL properties; every other display
                    // type, including BUTTON and TEXT, skips the type check.
                    val allowedPropertyTypes = EnumSet.of(
                        PropertyType.STRING,
                        PropertyType.SERIAL
                    )
                    if (!allowedPropertyTypes.contains(deviceProperty.type)) {
                        reporter.report(
                            "device property %s has type %s, which is not supported for parameters with display type %s; must be one of %s",
                            deviceProperty.name,
                            deviceProperty.type,
                            parameter.displayType,
                            allowedPropertyTypes
                        )
                    }
                }

                else -> {}
            }
        }

        private fun checkEnumValues() {
            // On any non-ENUM type only a null enumValues passes; even an empty list is reported.
            if (parameter.displayType != DisplayParameter.DisplayType.ENUM) {
                if (parameter.enumValues != null) {
                    reporter.report("enumValues must only be defined for parameters with display type Enum")
                }
                return
            }

            // For ENUM, an empty list is rejected just like null.
            if (parameter.enumValues.isNullOrEmpty()) {
                reporter.report("parameter with displayType Enum must have 'enumValues' defined")
            }
        }

        private fun checkOutputWritable() {
            // Outputs are written by editing or by resetting, so in either case every output must
            // be writable; a read-only, non-resettable parameter must have no outputs at all.
            if (!parameter.editable.isReadOnly() || parameter.isResettable) {
                for (deviceProperty in parameter.outputDeviceProperties) {
                    val fullName = deviceProperty.fullName

                    if (!deviceProperty.isWritable()) {
                        reporter.report("output device property %s is not writable", fullName)
                    }
                }
            } else {
                if (parameter.outputDeviceProperties.isNotEmpty()) {
                    reporter.report("non-editable parameter must not have any outputDeviceProperties defined")
                }
            }
        }

        private fun checkScriptFunctions() {
            val deviceProperties = parameter.inputDeviceProperties.size

            // Several inputs need a script to combine them into one display value, and several
            // outputs need one to produce their values; a single property can map directly.
            if (deviceProperties > 1 && parameter.getDisplayValue == null) {
                reporter.report("missing function getDisplayValue")
            }
            if (parameter.outputDeviceProperties.size > 1 && parameter.setDeviceValues == null) {
                reporter.report("missing function setDeviceValues")
            }
            // an editable parameter needs both functions or neither of them
            val valid = (parameter.getDisplayValue == null) == (parameter.setDeviceValues == null)
            if (parameter.editable.isEditable() && !valid) {
                reporter.report("only either getDisplayValue or setDeviceValues is defined for editable parameter")
            }
            val getDisplayValue = parameter.getDisplayValue
            if (getDisplayValue != null) {
                // getDisplayValue is checked against the input properties only.
                val error = javascriptSyntaxChecker.validate(getDisplayValue, parameter.inputDeviceProperties)
                if (error != null) {
                    reporter.report("JavaScript syntax error(s) in getDisplayValue of %s:%n%s", parameter.name, error)
                }
            }
            val setDeviceValues = parameter.setDeviceValues
            if (setDeviceValues != null) {
                // setDeviceValues is checked against inputs and outputs together; the plus builds
                // a new collection and leaves the parameter's own sets unchanged.
                val set = parameter.inputDeviceProperties + parameter.outputDeviceProperties
                val error = javascriptSyntaxChecker.validate(setDeviceValues, set)
                if (error != null) {
                    reporter.report("JavaScript syntax error(s) in setDeviceValues of %s:%n%s", parameter.name, error)
                }
            }
        }

        private fun checkMinMaxValues() {
            val minValue = parameter.minValue
            val maxValue = parameter.maxValue

            // Checked only when both bounds are set, and equal bounds pass: min 5 with max 5 is
            // accepted, min 6 with max 5 is reported.
            if (minValue != null && maxValue != null && minValue > maxValue) {
                reporter.report("minValue must be smaller or equal to maxValue")
            }
        }

        private fun checkTextParameter() {
            if (parameter.displayType == DisplayParameter.DisplayType.TEXT) {
                checkTextOutputsOnDevice()
                checkTextTitles()
            }
        }

        private fun checkTextTitles() {
            if (parameter.displayTitle != null) {
                reporter.report("text parameter can not have any display titles.", parameter.displayType)
            }
        }

        private fun checkTextOutputsOnDevice() {
            // Every output of a TEXT parameter must have access mode NOT_ON_DEVICE; a parameter
            // without outputs passes.
            if (parameter.outputDeviceProperties.any { it.accessMode != PropertyAccessMode.NOT_ON_DEVICE }) {
                reporter.report("text parameter OutputDeviceProperties can not be on device.", parameter.displayType)
            }
        }

        private fun checkResettable() {
            if (!parameter.isResettable) return
            // A parameter that can be reset must not be editable, whatever its editability level.
            if (parameter.editable.isEditable()) {
                reporter.report("parameter with resettableTo must not be editable")
            }
        }
    }

    /**
     * Public nested type, because it is also handed to TrendingValidator.validateTrending, so
     * trending errors are attached to the same parameter.
     */
    class ViolationReporter(private val context: ConstraintValidatorContext, private val displayParameter: DisplayParameter) {

        private var valid = true

        fun report(formatString: String?, vararg args: Any?) {
            valid = false

            // Produces, for example, "missing function getDisplayValue (in display parameter
            // 'p1')"; a null formatString makes the !! throw.
            val msg = String.format(
                "%s (in display parameter '%s')",
                String.format(formatString!!, *args),
                displayParameter.name
            )
            // Backslashes are escaped first, then braces and dollar signs; the template
            // interpolation then treats the text literally, including script errors that contain
            // braces. Escaping backslashes last would double the escapes just added.
            context.buildConstraintViolationWithTemplate(msg.replace("\\", "\\\\").replace("{", "\\{").replace("}", "\\}").replace("\$", "\\\$")).addConstraintViolation()
        }

        /**
         * Stays false once anything has been reported; runAllChecks returns it after all checks.
         */
        val isValid: Boolean get() = valid

    }
}
