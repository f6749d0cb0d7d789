/*
 * Translates between values shown in a UI profile's display parameters and the raw device property
 * values in a DeviceConfiguration, in both directions. An edit enters through createChangeSet,
 * which validates, rounds and unit-converts the value, turns it into device values (directly or
 * through the parameter's setDeviceValues script), then recomputes the display value of every
 * parameter whose inputs changed. computeChangeSet does the same kind of recomputation for a whole
 * new configuration compared with an original one. Display values come from computeDisplayValue,
 * which either converts the first input property directly or runs the getDisplayValue script.
 * Script failures are logged and turned into a fallback change set rather than passed on to the
 * caller.
 */
package ch.evvarix.nfcapp.model.config.impl

import app.device.config.DeviceConfiguration
import app.display.ChangeSet
import app.scripting.JavaScriptException
import app.scripting.JavaScriptExecutor
import app.scripting.JavaScriptMetadataKey
import app.scripting.PropertyValueResolver
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.ergon.android.util.LogManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Collections

/**
 * Holds no mutable state; every result is derived from the given configuration, UI profile and the
 * three collaborators passed in here.
 */
class DisplayValueMapper(
        private val javaScriptExecutor: JavaScriptExecutor,
        private val unitConverter: UnitConverter,
        private val javaScriptInputMapPreparation: PropertyValueResolver
) {
    companion object {
        private val LOG = LogManager.TagLogger(DisplayValueMapper::class.java)

        /**
         * True when the configuration reports hasPropertyValue for at least one input or output
         * property of the parameter; canComputeDisplayValue returns false in that case before
         * looking at the inputs.
         */
        fun DeviceConfiguration.involvesConfiguredProperty(parameter: DisplayParameter): Boolean {
            return parameter.inputDeviceProperties.any { this.hasPropertyValue(it) }
                    || parameter.outputDeviceProperties.any { this.hasPropertyValue(it) }
        }
    }

    /**
     * Returns the device values to write plus the display values that change as a result. If the
     * script for this parameter fails, it returns a change set that only resets this parameter to
     * its current display value and writes no device values.
     */
    fun createChangeSet(
            displayParameter: DisplayParameter,
            newDisplayValue: Any,
            uiProfile: UiProfile,
            configuration: DeviceConfiguration
    ): ChangeSet {
        // Throws IllegalArgumentException when the value's class does not match the display type,
        // before any rounding or conversion.
        validateDisplayValue(displayParameter, newDisplayValue)
        // Rounding happens in display units before toSourceValue, so a BigDecimal 2.345 with 2
        // decimal digits becomes 2.35 before it is converted.
        val roundedDisplayValue = roundToDecimalDigits(newDisplayValue, displayParameter.getDecimalDigits(unitConverter))
        val convertedDisplayValue = unitConverter.toSourceValue(displayParameter, roundedDisplayValue)
        val result = try {
            val updatedDeviceValues = computeDeviceValues(displayParameter, convertedDisplayValue, configuration)
            val changeSet = buildChangeSet(updatedDeviceValues, uiProfile, configuration)
            // The edited parameter is missing from the change set when its recomputed value equals
            // the old one, or when no device value changed. It is added back when the result
            // differs from what the user typed, so the UI shows the value that was actually
            // applied, for example a number clamped to maxValue.
            if (!changeSet.displayParameters.containsKey(displayParameter)) {
                val previousDisplayValue = currentDisplayValue(displayParameter, configuration)
                val newComputedDisplayValue = computeDisplayValue(displayParameter, updatedDeviceValues, configuration)
                val convertedNewDisplayValue = unitConverter.toSourceValue(displayParameter, newDisplayValue)
                // Also compares against the entered value after toSourceValue, so the parameter is
                // reported when the previous display value is unchanged but differs from the
                // input.
                if (previousDisplayValue != newComputedDisplayValue || convertedNewDisplayValue != newComputedDisplayValue) {
                    changeSet.displayParameters.put(displayParameter, newComputedDisplayValue)
                    LOG.debug("the value of display parameter '%s' was adjusted %s -> %s", displayParameter.name, newDisplayValue, newComputedDisplayValue)
                }
            }
            changeSet
        } catch (ex: JavaScriptException) {
            LOG.reportError(
                    "cannot calculate changeset for display parameter '%s' with new value '%s',%n  due to %s,%n  caused by %s",
                    displayParameter.name, newDisplayValue, ex, ex.cause)
            // Returns early, so the debug log below only runs for successfully computed change
            // sets.
            return singleParameterChangeSet(displayParameter, currentDisplayValue(displayParameter, configuration))
        }
        LOG.debug("new display value %s for parameter '%s' results in change set %s", newDisplayValue.toString(), displayParameter.name, result.toString())
        return result
    }

    /**
     * Compares two configurations property by property and recomputes the display values touched
     * by the differences; filter limits which properties are taken into account.
     */
    fun computeChangeSet(
        uiProfile: UiProfile,
        originalConfiguration: DeviceConfiguration,
        newConfiguration: DeviceConfiguration,
        filter: DevicePropertyFilter): ChangeSet {
        return try {
            // Only properties whose new value is non-null and differs from the original go into
            // the change set, so a property cleared to null in newConfiguration is ignored.
            val updatedDeviceValues = originalConfiguration.profile.properties
                    .filter { filter.includes(it) }
                    .filter {
                        newConfiguration.getPropertyValue(it) != null
                                && originalConfiguration.getPropertyValue(it) != newConfiguration.getPropertyValue(it)
                    }
                    .associateWith { newConfiguration.getPropertyValue(it) }
            // Display values are evaluated against originalConfiguration overlaid with the changed
            // values. Each parameter is computed twice, once to drop null results and once to
            // build the map.
            val displayValues = findAffectedParameters(updatedDeviceValues.keys, uiProfile)
                    .filter { computeDisplayValueUnchecked(it, updatedDeviceValues, originalConfiguration) != null }
                    .associateWith { computeDisplayValueUnchecked(it, updatedDeviceValues, originalConfiguration) }
            ChangeSet(updatedDeviceValues, displayValues)
        } catch (ex: WrappedJavaScriptException) {
            LOG.reportException(ex.javascriptExecutionException,"cannot calculate change set ")
            ChangeSet.EMPTY
        }
    }

    /**
     * Evaluates the display value from the configuration alone, with no pending updates; a script
     * error is logged and yields null instead of propagating.
     */
    fun currentDisplayValue(displayParameter: DisplayParameter, configuration: DeviceConfiguration): Any? {
        return try {
            computeDisplayValue(displayParameter, emptyMap(), configuration)
        } catch (ex: JavaScriptException) {
            LOG.reportException(ex, "cannot determine display value for parameter %s", displayParameter.name)
            null
        }
    }

    /**
     * Only BigDecimal values are rounded, using HALF_UP; every other type is returned unchanged.
     */
    fun <T: Any> roundToDecimalDigits(value: T, decimalDigits: Int): T = when (value) {
        is BigDecimal -> value.setScale(decimalDigits, RoundingMode.HALF_UP) as T
        else -> value
    }

    /**
     * Converts a number from source units to display units with the unit converter and then rounds
     * it to the parameter's decimal digits.
     */
    fun <T : Number> convertNumber(displayParameter: DisplayParameter?, value: T): T {
        // The unit converter returns a Number, so the result is cast back to T
        @Suppress("UNCHECKED_CAST")
        return roundToDecimalDigits(unitConverter.toDisplayValue(displayParameter!!, value), displayParameter.getDecimalDigits(unitConverter)) as T
    }

    /**
     * Converts one display value into the value for a single device property and throws
     * IllegalArgumentException when the property type does not suit the display type.
     */
    fun toDeviceValue(
            displayParameter: DisplayParameter,
            displayValue: Any,
            deviceProperty: DeviceProperty
    ): Any? {
        return when (displayParameter.displayType) {
            DisplayType.ENUM -> {
                assertPropertyType(displayParameter, deviceProperty, PropertyType.INTEGER)
                val enums = checkNotNull(displayParameter.enumValues) { "Display parameter ${displayParameter.name}  must have enum values specified in UI profile" }
                // Looks up the key of the enum entry in the inverse mapping; a display value
                // without a matching entry is rejected instead of being written.
                val uintValue = enums.inverse()[displayValue]
                    ?: throw IllegalArgumentException("Display parameter ${displayParameter.name} does not have an enum value $displayValue")
                BigDecimal(uintValue)
            }
            DisplayType.STRING -> {
                assertPropertyType(displayParameter, deviceProperty, PropertyType.STRING, PropertyType.SERIAL)
                // STRING properties take the text as is; SERIAL properties must parse as a
                // SerialNumber.
                if (deviceProperty.type == PropertyType.STRING) {
                    displayValue
                } else {
                    try {
                        SerialNumber.parse(displayValue.toString())
                    } catch (ex: IllegalArgumentException) {
                        throw IllegalArgumentException("Setting display parameter '${displayParameter.name}' failed because string '$displayValue' is not a valid serial number", ex)
                    }
                }
            }
            // TEXT values are passed through without any check of the property type.
            DisplayType.TEXT -> displayValue
            DisplayType.NUMBER -> {
                assertPropertyType(displayParameter, deviceProperty, PropertyType.INTEGER, PropertyType.REAL)
                var numberDisplayValue = displayValue as Number
                val min = displayParameter.minValue
                // Values outside minValue or maxValue are clamped to that bound instead of being
                // rejected.
                if (min != null && numberDisplayValue.toDouble() < min.toDouble()) {
                    numberDisplayValue = min
                }
                val max = displayParameter.maxValue
                if (max != null && numberDisplayValue.toDouble() > max.toDouble()) {
                    numberDisplayValue = max
                }
                val hasPropertyRealNumberType = deviceProperty.type == PropertyType.REAL
                if (hasPropertyRealNumberType) {
                    // REAL properties store the display number as a BigDecimal directly, with no
                    // offset or factor applied.
                    numberDisplayValue as? BigDecimal ?: BigDecimal.valueOf(numberDisplayValue.toDouble())
                } else {
                    // Integer properties store (value - offset) / factor rounded to a whole
                    // number; with offset 0 and factor 0.5, a display value of 10.3 gives 20.6,
                    // which is stored as 21.
                    BigDecimal(Math.round((numberDisplayValue.toDouble() - deviceProperty.offset.toDouble()) / deviceProperty.factor.toDouble())).setScale(0, RoundingMode.HALF_UP)
                }
            }
            else -> throw UnsupportedOperationException("Parameters with displayType " + displayParameter.displayType + " are not supported")
        }
    }

    /**
     * Prepares the display value for the setDeviceValues script: enum entries are passed as their
     * name, and BigDecimals become a Double or a plain string.
     */
    fun toScriptInputValue(displayParameter: DisplayParameter, newDisplayValue: Any?): Any? {
        // enum display values are TranslatedStrings, the script gets their name
        return if (newDisplayValue != null && displayParameter.displayType == DisplayType.ENUM) {
            require(newDisplayValue is TranslatedString)
            newDisplayValue.name
        } else if (newDisplayValue is BigDecimal && displayParameter.decimalDigits > 0) {
            // Any BigDecimal reaching this branch must belong to a NUMBER parameter, otherwise
            // IllegalArgumentException is thrown.
            require(displayParameter.displayType == DisplayType.NUMBER)
            require(displayParameter.decimalDigits > 0)
            newDisplayValue.toDouble()
        } else if (newDisplayValue is BigDecimal && displayParameter.transformDisplayValueToString()) {
            // Passes the number as a string without exponent notation, e.g. "1000" rather than
            // "1E+3".
            newDisplayValue.toPlainString()
        } else if (newDisplayValue is BigDecimal) {
            newDisplayValue.toDouble()
        } else {
            newDisplayValue
        }
    }

    /**
     * Throws IllegalArgumentException naming both the parameter and the property when the property
     * type is not among allowedTypes.
     */
    private fun assertPropertyType(displayParameter: DisplayParameter, deviceProperty: DeviceProperty, vararg allowedTypes: PropertyType) {
        require(allowedTypes.contains(deviceProperty.type)) {
            "Cannot convert from parameter ${displayParameter.name}" +
                    " with display type ${displayParameter.displayType}" +
                    " to device property ${deviceProperty.name}" +
                    " with type ${deviceProperty.type}"
        }
    }

    /**
     * Checks the exact runtime class, so a subclass of an allowed class is rejected.
     */
    private fun assertValueClass(displayParameter: DisplayParameter, deviceProperty: DeviceProperty, deviceValue: Any, vararg allowedClasses: Class<*>) {
        require(allowedClasses.contains(deviceValue.javaClass)) {
            "Cannot compute displayParameter ${displayParameter.name}" +
                    " with display type ${displayParameter.displayType}" +
                    " from device property ${deviceProperty.name}" +
                    " with type ${deviceValue.javaClass.simpleName}"
        }
    }

    /**
     * Display types other than ENUM, STRING, TEXT and NUMBER cannot be edited through
     * createChangeSet.
     */
    private fun validateDisplayValue(displayParameter: DisplayParameter, displayValue: Any?) {
        when (displayParameter.displayType) {
            DisplayType.ENUM -> require(displayValue is TranslatedString) {
                "Display value '$displayValue' must be of type TranslatedString"
            }
            DisplayType.STRING, DisplayType.TEXT -> require(displayValue is String) {
                "Display value '$displayValue' must be of type String"
            }
            DisplayType.NUMBER -> require(displayValue is BigDecimal) {
                "Display value '$displayValue' must be of type BigDecimal"
            }
            else -> throw IllegalArgumentException("unknown display type " + displayParameter.displayType)
        }
    }

    /**
     * Returns only the device values that differ from the configuration; an empty map means
     * nothing needs to be written.
     */
    private fun computeDeviceValues(
            displayParameter: DisplayParameter,
            newDisplayValue: Any,
            configuration: DeviceConfiguration
    ): Map<DeviceProperty, Any?> {
        val setDeviceValuesFunction = displayParameter.setDeviceValues
        // Without a script only the first output property is written, so any other output
        // properties keep their values.
        val rawDeviceValues = if (!hasCode(setDeviceValuesFunction)) {
            val outputDeviceProperties = displayParameter.outputDeviceProperties
            val deviceProperty = checkNotNull(outputDeviceProperties.first())
            // setDeviceValues() is not defined => convert the display value directly
            val deviceValue = toDeviceValue(displayParameter, newDisplayValue, deviceProperty)
            mapOf(deviceProperty to deviceValue)
        } else {
            val inputProperties = displayParameter.inputDeviceProperties
            val inputMap = javaScriptInputMapPreparation.buildDefaultPropertyMap(inputProperties.toSet(), configuration).toMutableMap()
            // The script receives the current values of the input properties plus the new display
            // value under the display-value keyword.
            inputMap[JavaScriptMetadataKey.DISPLAY_VALUE_PROPERTY_NAME.keyword] = toScriptInputValue(displayParameter, newDisplayValue)
            runSetDeviceValuesScript(setDeviceValuesFunction, inputMap, displayParameter.outputDeviceProperties.toSet(), displayParameter)
        }
        // String values are encoded and decoded again with the property's converter; values equal to the current ones are dropped
        return rawDeviceValues.mapValues { (key, rawValue) ->
            if (rawValue != null) {
                if (key.type == PropertyType.STRING) {
                    // A string that cannot be encoded for the property length becomes null here.
                    val encodedValue = key.stringEncoderDecoder.encode(rawValue.toString(), key.length)
                    if (encodedValue != null) key.stringEncoderDecoder.decode(encodedValue) else null
                } else rawValue
            } else null
        }.let {
            // A single null value discards all results, so a partly failed conversion writes
            // nothing at all.
            if (it.values.contains(null)) emptyMap() else it
        }.filter {
            // Values equal to the configured ones are dropped, which keeps unchanged properties
            // out of the change set and out of findAffectedParameters.
            it.value != configuration.getPropertyValue(it.key)
        }
    }

    /**
     * Inverse of toDeviceValue for one property; a null device value gives a null display value
     * for every display type.
     */
    private fun convertToDisplayValue(
            deviceProperty: DeviceProperty,
            deviceValue: Any?,
            displayParameter: DisplayParameter
    ): Any? {
        if (deviceValue == null) return null
        return when (displayParameter.displayType) {
            DisplayType.ENUM -> {
                assertValueClass(displayParameter, deviceProperty, deviceValue, BigDecimal::class.java)
                val enums = checkNotNull(displayParameter.enumValues) { "Display parameter ${displayParameter.name} must have enum values specified in UI profile" }
                // Uses the device value's integer part as the key into enumValues.
                enums[(deviceValue as BigDecimal).toInt()]
            }
            DisplayType.STRING, DisplayType.TEXT -> {
                assertValueClass(displayParameter, deviceProperty, deviceValue, String::class.java, SerialNumber::class.java)
                // SerialNumber values are shown through their toString form.
                deviceValue.toString()
            }
            DisplayType.NUMBER -> {
                assertValueClass(displayParameter, deviceProperty, deviceValue, BigDecimal::class.java)
                val asBigDecimal = deviceValue as BigDecimal
                if (deviceProperty.type == PropertyType.REAL) {
                    asBigDecimal
                } else {
                    // Applies value * factor + offset; a stored 21 with factor 0.5 and offset 0 is
                    // shown as 10.5.
                    asBigDecimal.multiply(deviceProperty.factor).add(deviceProperty.offset)
                }
            }
            else -> throw UnsupportedOperationException("Parameters with displayType " + displayParameter.displayType + " are not supported")
        }
    }

    private fun runGetDisplayValueScript(
        displayParameter: DisplayParameter,
        getDisplayValueFunction: JavaScriptFunction?,
        inputs: Map<String, Any?>,
        clazz: Class<*>
    ): Any? {
        return try {
            // The expected result class is chosen by computeDisplayValue from the display type:
            // String for text and enum parameters, BigDecimal for numbers.
            javaScriptExecutor.execute(inputs, getDisplayValueFunction, clazz)
        } catch (e: JavaScriptException) {
            // Wraps the error again so the message names the parameter whose script failed.
            throw JavaScriptException(
                    "javascript error in function getDisplayValue of parameter ${displayParameter.name}", e)
        }?.let {
            if (displayParameter.displayType == DisplayType.ENUM) {
                // A null result stays null; an enum result must be the name of one of the
                // parameter's enum entries.
                toEnumDisplayValue(it, displayParameter)
            } else it
        }
    }

    private fun runSetDeviceValuesScript(setDeviceValuesFunction: JavaScriptFunction?,
                               inputs: Map<String, Any?>,
                               outputProperties: Set<DeviceProperty>,
                               displayParameter: DisplayParameter
    ): Map<DeviceProperty, Any?> {
        return try {
            javaScriptExecutor.executeMap(inputs, setDeviceValuesFunction)
        } catch (e: JavaScriptException) {
            throw JavaScriptException(
                    "javascript error in function setDeviceValues of parameter ${displayParameter.name}", e)
        }.let {
            // Only the parameter's output properties are read from the script result; any other
            // keys the script returns are ignored.
            buildMap<DeviceProperty, Any?> {
                for (property in outputProperties) {
                    var deviceValue = it[property.name]
                    if (deviceValue is BigDecimal && property.type != PropertyType.REAL) {
                        // BigDecimal results for non-real properties are rounded to whole
                        // numbers, e.g. 2.5 becomes 3.
                        deviceValue = deviceValue.setScale(0, RoundingMode.HALF_UP)
                    } else if (property.type == PropertyType.INTEGER && property.length == 8) {
                        deviceValue = (deviceValue as? String)?.let { BigDecimal(it) }
                    }
                    put(property, deviceValue)
                }
            }
        }
    }

    /**
     * Matches by property name, and only against input properties, so a parameter that only
     * outputs to a changed property is not recomputed.
     */
    private fun findAffectedParameters(deviceProperties: Set<DeviceProperty>, uiProfile: UiProfile): Set<DisplayParameter> {
        val selectedNames = getPropertyNames(deviceProperties)
        return uiProfile.parameters.filter {
            val inputNames = getPropertyNames(it.inputDeviceProperties.toSet())
            !Collections.disjoint(inputNames, selectedNames)
        }.toSet()
    }

    /**
     * Keeps only the parameters whose display value changes when the updates are applied on top of
     * the configuration. A script error propagates to createChangeSet, which catches it.
     */
    private fun buildChangeSet(
            updatedDeviceProperties: Map<DeviceProperty, Any?>,
            uiProfile: UiProfile,
            configuration: DeviceConfiguration
    ): ChangeSet {
        return findAffectedParameters(updatedDeviceProperties.keys, uiProfile).mapNotNull { displayParameter ->
            val oldDisplayValue = currentDisplayValue(displayParameter, configuration)
            val newDisplayValue = computeDisplayValue(displayParameter, updatedDeviceProperties, configuration)
            if (oldDisplayValue != newDisplayValue) {
                displayParameter to newDisplayValue
            } else null
        }.toMap(HashMap<DisplayParameter, Any?>()).let { ChangeSet(updatedDeviceProperties, it) }
    }

    /**
     * Sets the display value of one parameter without writing any device values.
     */
    private fun singleParameterChangeSet(displayParameter: DisplayParameter, value: Any?): ChangeSet =
            ChangeSet(emptyMap(), hashMapOf<DisplayParameter, Any?>().apply { put(displayParameter, value) })

    /**
     * updatedDeviceValues overlays the configuration, so a display value can be previewed before
     * the device values are written.
     */
    private fun computeDisplayValue(
        displayParameter: DisplayParameter,
        updatedDeviceValues: Map<DeviceProperty, Any?>,
        configuration: DeviceConfiguration
    ): Any? {
        // Returns null instead of throwing when the inputs are not usable, and callers treat null
        // as an undefined display value.
        return if (!canComputeDisplayValue(displayParameter, configuration)) {
            // at least one parameter and/or output parameter of this display parameter is missing or not valid -> display value is undefined
            null
        } else if (!displayParameter.displayType.isEditable) {
            // buttons and warnings have no value of their own
            null
        } else {
            // No parameter/output parameter missing or invalid, we can evaluate display parameter
            val getDisplayValueFunction = displayParameter.getDisplayValue
            val resultValue = if (!hasCode(getDisplayValueFunction)) {
                // Without a script only the first input property is used, and its value is
                // resolved from the pending updates and the configuration.
                val parameter = displayParameter.inputDeviceProperties.first()
                val resultValue = javaScriptInputMapPreparation.resolveValue(parameter, updatedDeviceValues, configuration)
                convertToDisplayValue(parameter, resultValue, displayParameter)
            } else {
                val inputMap = javaScriptInputMapPreparation.buildPropertyMap(displayParameter.inputDeviceProperties.toSet(), updatedDeviceValues, configuration)
                val resultType = when (displayParameter.displayType) {
                    // Enum scripts return a String name, which runGetDisplayValueScript then maps
                    // to a TranslatedString.
                    DisplayType.STRING, DisplayType.TEXT, DisplayType.ENUM -> String::class.java
                    DisplayType.NUMBER -> BigDecimal::class.java
                    else -> throw UnsupportedOperationException("unknown display parameter type: ${displayParameter.displayType}")
                }
                runGetDisplayValueScript(displayParameter, getDisplayValueFunction, inputMap, resultType)
            }
            // Numbers from either branch are converted to display units and rounded, so BigDecimal
            // results are in display units.
            if (resultValue is Number) convertNumber(displayParameter, resultValue) else resultValue
        }
    }

    /**
     * Used inside the collection lambdas of computeChangeSet; a JavaScriptException is carried out
     * as WrappedJavaScriptException so the catch there can recognise it.
     */
    private fun computeDisplayValueUnchecked(
        displayParameter: DisplayParameter,
        updatedDeviceValues: Map<DeviceProperty, Any?>,
        configuration: DeviceConfiguration
    ): Any? =
            try {
                computeDisplayValue(displayParameter, updatedDeviceValues, configuration)
            } catch (e: JavaScriptException) {
                throw WrappedJavaScriptException(e)
            }

    /**
     * Throws JavaScriptException both when the script returns a non-String and when no enum entry
     * has the returned name, so createChangeSet and currentDisplayValue handle both like a script
     * error.
     */
    private fun toEnumDisplayValue(resultValue: Any, displayParameter: DisplayParameter): TranslatedString {
        val parameterName = displayParameter.name
        val enumValues = displayParameter.enumValues
        if (resultValue !is String) {
            throw JavaScriptException("parameter $parameterName has displayType Enum," +
                    " but getDisplayValue() returned '$resultValue' (expected the name of a TranslatedString, i.e. a String)")
        }

        val valueRef = displayParameter.getEnumValueWithName(resultValue)
        if (!valueRef.isPresent) {
            throw JavaScriptException("parameter $parameterName has displayType Enum " +
                    "and getDisplayValue() returned '$resultValue', but there is no matching entry in the enumValues $enumValues")
        }

        return valueRef.get()
    }

    private fun canComputeDisplayValue(displayParameter: DisplayParameter, configuration: DeviceConfiguration) =
        if (configuration.involvesConfiguredProperty(displayParameter)) {
            false
        } else {
            // Each input property must be available, or the configuration ready, and must have a
            // non-null value; one missing input is enough to make the display value undefined.
            displayParameter.inputDeviceProperties.all {
                (configuration.isReady || configuration.isPropertyAvailable(it))
                        && configuration.getPropertyValue(it) != null
            }
        }

    /**
     * False for a null function, a null code and an empty code alike.
     */
    private fun hasCode(jsFunction: JavaScriptFunction?): Boolean = jsFunction?.code?.orEmpty()?.isNotEmpty() ?: false

    private fun getPropertyNames(deviceProperties: Set<DeviceProperty>): Set<String> {
        return deviceProperties.map { it.name }.toSet()
    }

    /**
     * Has no message of its own; the original exception is kept for logging in computeChangeSet.
     */
    private class WrappedJavaScriptException(val javascriptExecutionException: JavaScriptException) : RuntimeException()
}
