package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import com.fasterxml.jackson.annotation.JacksonInject
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder
import com.google.common.base.Optional
import com.google.common.collect.ImmutableBiMap
import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * One value shown on a screen: how it is shown and edited, and which device properties it reads
 * (inputDeviceProperties) and writes (outputDeviceProperties). Read from a UI profile through
 * its [Builder]; device properties are given there by name and looked up in the device profile.
 */
@JsonDeserialize(builder = DisplayParameter.Builder::class)
class DisplayParameter private constructor(builder: Builder) : VisibleElement {

    enum class DisplayType {
        ENUM, NUMBER, TEXT, STRING, BUTTON, WARNING
    }

    enum class Editability {
        NO, YES, WITH_RELEASE_CODE
    }

    /** What a button parameter starts on the configuration screen. */
    enum class ButtonAction {
        START_CALIBRATION_DIALOG,
        START_MID_ACTIVATION,
        START_MID_REPORT,
        LOAD_MID_REPORT,
        LOAD_CALIBRATION_CERTIFICATE,
        LOAD_COMMISSIONING_REPORT,
        SIMPLE_COMMISSIONING,
        PR_JR_QR_COMMISSIONING,
        CONFIGURED_WORKFLOW,
        RESET_CONFIGURATION,
        RESTART_DEVICE,
        CLOUD_DEVICE_RESET,
        DIGITAL_OWNERSHIP,
    }

    val deviceProfile: DeviceProfile = builder.deviceProfile
    val name: String? = builder.name
    val displayType: DisplayType = builder.displayType
    val displayTitle: TranslatedString? = builder.displayTitle
    val displayUnit: TranslatedString? = builder.displayUnit
    val inputHint: TranslatedString? = builder.inputHint
    val changeWarningMessage: TranslatedString? = builder.changeWarningMessage
    override val inputDeviceProperties: List<DeviceProperty> = builder.inputDeviceProperties.toList()
    override val outputDeviceProperties: List<DeviceProperty> = builder.outputDeviceProperties.toList()
    val overriddenDeviceProperties: List<DeviceProperty> = builder.overriddenDeviceProperties.toList()
    val editable: Editability = builder.editable
    val enumValues: ImmutableBiMap<Int, TranslatedString>? = builder.enumValues
    val minValue: BigDecimal? = builder.minValue
    val maxValue: BigDecimal? = builder.maxValue
    val decimalDigits: Int = builder.decimalDigits
    val scalingFactor: Double = builder.scalingFactor
    val offsetValue: Double = builder.offsetValue
    val isResettable: Boolean = builder.isResettable
    val expertMode: Boolean = builder.expertMode
    val buttonAction: ButtonAction? = builder.buttonAction
    val getDisplayValue: JavaScriptFunction? = builder.getDisplayValue
    val setDeviceValues: JavaScriptFunction? = builder.setDeviceValues
    val getHealthStatus: JavaScriptFunction? = builder.getHealthStatus
    override val isVisible: JavaScriptFunction? = builder.isVisible
    val reusableTextComponentGroupId: String? = builder.reusableTextComponentGroupId
    val isReusableTextComponentGroupRoot: Boolean = builder.isReusableTextComponentGroupRoot
    private val displayValueAsString: Boolean = builder.displayValueAsString

    fun getEnumValueWithName(name: String?): Optional<TranslatedString> =
        Optional.fromNullable(enumValues?.values?.firstOrNull { it.name == name })

    fun getEnumValues(): Map<Int, TranslatedString> = enumValues ?: ImmutableBiMap.of()

    /** Whether a number is shown as text as it is, rather than rounded to [decimalDigits]. */
    fun transformDisplayValueToString(): Boolean = displayValueAsString

    override fun toString(): String = "DisplayParameter($name, $displayType)"

    companion object {
        /** A reference to another parameter in a text, e.g. `${Setpoint}`; group 1 is the name. */
        @JvmField
        val PARAMETER_REFERENCE_PATTERN: Pattern = Pattern.compile("\\$\\{([^}]+)}")
    }

    /**
     * Builds a parameter in code or from a UI profile, where the device profile being read is
     * injected and the device properties are named.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    class Builder @JsonCreator(mode = JsonCreator.Mode.PROPERTIES) constructor(
        @JacksonInject("ch.evvarix.nfcapp.profile.DeviceProfile") internal val deviceProfile: DeviceProfile
    ) {
        internal var name: String? = null
        internal var displayType: DisplayType = DisplayType.NUMBER
        internal var displayTitle: TranslatedString? = null
        internal var displayUnit: TranslatedString? = null
        internal var inputHint: TranslatedString? = null
        internal var changeWarningMessage: TranslatedString? = null
        internal var inputDeviceProperties: List<DeviceProperty> = emptyList()
        internal var outputDeviceProperties: List<DeviceProperty> = emptyList()
        internal var overriddenDeviceProperties: List<DeviceProperty> = emptyList()
        internal var editable: Editability = Editability.NO
        internal var enumValues: ImmutableBiMap<Int, TranslatedString>? = null
        internal var minValue: BigDecimal? = null
        internal var maxValue: BigDecimal? = null
        internal var decimalDigits: Int = 0
        internal var scalingFactor: Double = 1.0
        internal var offsetValue: Double = 0.0
        internal var isResettable: Boolean = false
        internal var expertMode: Boolean = false
        internal var buttonAction: ButtonAction? = null
        internal var getDisplayValue: JavaScriptFunction? = null
        internal var setDeviceValues: JavaScriptFunction? = null
        internal var getHealthStatus: JavaScriptFunction? = null
        internal var isVisible: JavaScriptFunction? = null
        internal var reusableTextComponentGroupId: String? = null
        internal var isReusableTextComponentGroupRoot: Boolean = false
        internal var displayValueAsString: Boolean = false

        fun setName(name: String?) = apply { this.name = name }
        fun setDisplayType(displayType: DisplayType) = apply { this.displayType = displayType }
        fun setDisplayTitle(displayTitle: TranslatedString?) = apply { this.displayTitle = displayTitle }
        fun setDisplayUnit(displayUnit: TranslatedString?) = apply { this.displayUnit = displayUnit }
        fun setInputHint(inputHint: TranslatedString?) = apply { this.inputHint = inputHint }
        fun setChangeWarningMessage(message: TranslatedString?) = apply { this.changeWarningMessage = message }
        fun setEditable(editable: Editability) = apply { this.editable = editable }
        fun setEnumValues(enumValues: ImmutableBiMap<Int, TranslatedString>?) = apply { this.enumValues = enumValues }
        fun setMinValue(minValue: BigDecimal?) = apply { this.minValue = minValue }
        fun setMaxValue(maxValue: BigDecimal?) = apply { this.maxValue = maxValue }
        fun setDecimalDigits(decimalDigits: Int) = apply { this.decimalDigits = decimalDigits }
        fun setScalingFactor(scalingFactor: Double) = apply { this.scalingFactor = scalingFactor }
        fun setOffsetValue(offsetValue: Double) = apply { this.offsetValue = offsetValue }
        fun setResettable(resettable: Boolean) = apply { this.isResettable = resettable }
        fun setExpertMode(expertMode: Boolean) = apply { this.expertMode = expertMode }
        fun setButtonAction(buttonAction: ButtonAction?) = apply { this.buttonAction = buttonAction }
        fun setGetDisplayValue(function: JavaScriptFunction?) = apply { this.getDisplayValue = function }
        fun setSetDeviceValues(function: JavaScriptFunction?) = apply { this.setDeviceValues = function }
        fun setGetHealthStatus(function: JavaScriptFunction?) = apply { this.getHealthStatus = function }
        fun setIsVisible(function: JavaScriptFunction?) = apply { this.isVisible = function }
        fun setReusableTextComponentGroupId(id: String?) = apply { this.reusableTextComponentGroupId = id }
        fun setIsReusableTextComponentGroupRoot(root: Boolean) = apply { this.isReusableTextComponentGroupRoot = root }
        fun setDisplayValueAsString(asString: Boolean) = apply { this.displayValueAsString = asString }

        @JsonIgnore
        fun setInputDeviceProperties(properties: List<DeviceProperty>) = apply { this.inputDeviceProperties = properties }
        @JsonIgnore
        fun setOutputDeviceProperties(properties: List<DeviceProperty>) = apply { this.outputDeviceProperties = properties }
        @JsonIgnore
        fun setOverriddenDeviceProperties(properties: List<DeviceProperty>) = apply { this.overriddenDeviceProperties = properties }

        @JsonProperty("inputDeviceProperties")
        fun setInputDevicePropertyNames(names: List<String>) = setInputDeviceProperties(lookUp(names))
        @JsonProperty("outputDeviceProperties")
        fun setOutputDevicePropertyNames(names: List<String>) = setOutputDeviceProperties(lookUp(names))
        @JsonProperty("overriddenDeviceProperties")
        fun setOverriddenDevicePropertyNames(names: List<String>) = setOverriddenDeviceProperties(lookUp(names))

        private fun lookUp(names: List<String>): List<DeviceProperty> = names.map {
            requireNotNull(deviceProfile.getPropertyByName(it)) { "device profile '${deviceProfile.name}' has no property '$it'" }
        }

        fun build(): DisplayParameter = DisplayParameter(this)
    }
}
