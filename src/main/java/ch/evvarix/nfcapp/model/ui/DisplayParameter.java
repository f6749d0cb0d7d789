/*
 * Holds one screen value in final fields, which only the private constructor sets, from a Builder.
 * The constructor copies the three device-property lists into unmodifiable lists, so later changes
 * to lists given to the builder do not reach the parameter. Jackson reads a parameter from a UI
 * profile through the Builder: setters named set plus the JSON key take the plain values, and the
 * DeviceProfile is injected into the Builder's constructor. Property-name lists are resolved
 * against that profile as they are set, and an unknown name fails. Handlers and already resolved
 * property lists can only be set in code.
 */
package ch.evvarix.nfcapp.model.ui;

import android.app.Activity;

import app.device.config.DeviceConfiguration;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.Unit;
import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.validation.ValidDisplayParameter;
import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableBiMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.validation.Valid;

/**
 * One value shown on a screen: how it is shown and edited, and which device properties it reads
 * (inputDeviceProperties) and writes (outputDeviceProperties). Read from a UI profile through
 * its {@link Builder}; device properties are given there by name and looked up in the device profile.
 */
@ValidDisplayParameter
@JsonDeserialize(builder = DisplayParameter.Builder.class)
public final class DisplayParameter implements VisibleElement {

    public enum DisplayType {
        ENUM, NUMBER, TEXT, STRING, BUTTON, WARNING;

        /** Whether a parameter of this type shows a value the user can enter (not a button or a warning). */
        public boolean isEditable() { return this != BUTTON && this != WARNING; }

        /**
         * ENUM is not numeric even though its enumValues are keyed by integers; only NUMBER is.
         */
        public boolean isNumeric() { return this == NUMBER; }
    }

    public enum Editability {
        NO, YES, WITH_RELEASE_CODE;

        /**
         * YES and WITH_RELEASE_CODE count as editable, and isReadOnly is exactly the opposite of
         * isEditable.
         */
        public boolean isEditable() { return this != NO; }

        public boolean isReadOnly() { return this == NO; }
    }

    /** What a button parameter starts on the configuration screen. */
    public enum ButtonAction {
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

    /**
     * What a button parameter does when pressed, set in code (dpButtonAction) or resolved from its
     * {@link ButtonAction}.
     */
    public interface ButtonActionHandler {
        void execute(Activity activity, DeviceConfiguration originalConfiguration, DeviceConfiguration editedConfiguration);

        /** Whether the button is shown as the primary action; by default it isn't. */
        default boolean isPrimary(Activity activity, DeviceConfiguration originalConfiguration, DeviceConfiguration editedConfiguration) {
            return false;
        }
    }

    /** A reference to another parameter in a text, e.g. {@code ${Setpoint}}; group 1 is the name. */
    public static final Pattern PARAMETER_REFERENCE_PATTERN = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * The profile the Builder was created with; resolving property names through lookUp needs it
     * to be non-null.
     */
    private final DeviceProfile deviceProfile;
    private final String name;
    private final DisplayType displayType;
    private final TranslatedString displayTitle;
    private final TranslatedString displayUnit;
    private final TranslatedString inputHint;
    private final TranslatedString changeWarningMessage;
    /**
     * Never null after construction: the Builder starts from empty lists, and a null list given to
     * a setter makes build() throw NullPointerException when it is copied.
     */
    private final List<DeviceProperty> inputDeviceProperties;
    private final List<DeviceProperty> outputDeviceProperties;
    private final List<DeviceProperty> overriddenDeviceProperties;
    private final Editability editable;
    /**
     * Null when none are given; as a bimap it allows no duplicate keys and no duplicate translated
     * strings, and getEnumValueWithName handles the null.
     */
    private final ImmutableBiMap<Integer, TranslatedString> enumValues;
    private final BigDecimal minValue;
    private final BigDecimal maxValue;
    private final int decimalDigits;
    private final double scalingFactor;
    private final double offsetValue;
    private final boolean resettable;
    private final boolean expertMode;
    /**
     * Null unless set. dpButtonAction, by contrast, can only be set in code, because its Builder
     * setter is hidden from Jackson.
     */
    private final ButtonAction buttonAction;
    private final ButtonActionHandler dpButtonAction;
    /** A button built in code may be shown disabled; parameters of a profile always are enabled. */
    private final boolean enabled;
    @Valid
    private final JavaScriptFunction getDisplayValue;
    @Valid
    private final JavaScriptFunction setDeviceValues;
    @Valid
    private final JavaScriptFunction getHealthStatus;
    @Valid
    private final JavaScriptFunction isVisible;
    private final String reusableTextComponentGroupId;
    private final boolean reusableTextComponentGroupRoot;
    /**
     * Read through transformDisplayValueToString rather than through a getter of its own name.
     */
    private final boolean displayValueAsString;
    @Valid
    private final DisplayParameterDescription description;
    /**
     * Null means no trending; hasTrendingSupport tests exactly this.
     */
    private final TrendingConfiguration trendingConfiguration;

    private DisplayParameter(Builder builder) {
        deviceProfile = builder.deviceProfile;
        name = builder.name;
        displayType = builder.displayType;
        displayTitle = builder.displayTitle;
        displayUnit = builder.displayUnit;
        inputHint = builder.inputHint;
        changeWarningMessage = builder.changeWarningMessage;
        // A fresh ArrayList is made for each list and wrapped as unmodifiable. Neither the
        // Builder's list nor the caller's list passed to it can change this parameter's list
        // afterwards, so the Builder can be reused for another build.
        inputDeviceProperties = Collections.unmodifiableList(new ArrayList<>(builder.inputDeviceProperties));
        outputDeviceProperties = Collections.unmodifiableList(new ArrayList<>(builder.outputDeviceProperties));
        overriddenDeviceProperties = Collections.unmodifiableList(new ArrayList<>(builder.overriddenDeviceProperties));
        editable = builder.editable;
        // The ImmutableBiMap is shared with the Builder rather than copied; being immutable, it
        // cannot change under the parameter.
        enumValues = builder.enumValues;
        minValue = builder.minValue;
        maxValue = builder.maxValue;
        decimalDigits = builder.decimalDigits;
        scalingFactor = builder.scalingFactor;
        offsetValue = builder.offsetValue;
        resettable = builder.resettable;
        expertMode = builder.expertMode;
        buttonAction = builder.buttonAction;
        dpButtonAction = builder.dpButtonAction;
        enabled = builder.enabled;
        getDisplayValue = builder.getDisplayValue;
        setDeviceValues = builder.setDeviceValues;
        getHealthStatus = builder.getHealthStatus;
        isVisible = builder.isVisible;
        reusableTextComponentGroupId = builder.reusableTextComponentGroupId;
        reusableTextComponentGroupRoot = builder.reusableTextComponentGroupRoot;
        displayValueAsString = builder.displayValueAsString;
        description = builder.description;
        trendingConfiguration = builder.trendingConfiguration;
    }

    public DeviceProfile getDeviceProfile() { return deviceProfile; }
    public String getName() { return name; }
    public DisplayType getDisplayType() { return displayType; }
    public TranslatedString getDisplayTitle() { return displayTitle; }
    public TranslatedString getDisplayUnit() { return displayUnit; }
    public TranslatedString getInputHint() { return inputHint; }
    public TranslatedString getChangeWarningMessage() { return changeWarningMessage; }
    @Override
    public List<DeviceProperty> getInputDeviceProperties() { return inputDeviceProperties; }
    @Override
    public List<DeviceProperty> getOutputDeviceProperties() { return outputDeviceProperties; }
    public List<DeviceProperty> getOverriddenDeviceProperties() { return overriddenDeviceProperties; }
    public Editability getEditable() { return editable; }
    public ImmutableBiMap<Integer, TranslatedString> getEnumValues() { return enumValues; }
    public BigDecimal getMinValue() { return minValue; }
    public BigDecimal getMaxValue() { return maxValue; }
    public int getDecimalDigits() { return decimalDigits; }

    /** The decimal digits in the unit the value is shown in (the user's preferred unit, when it is converted). */
    public int getDecimalDigits(UnitConverter unitConverter) {
        // A null target unit means no conversion, so the stored digits apply unchanged.
        Unit targetUnit = unitConverter.getUnit(this);
        if (targetUnit == null) {
            return decimalDigits;
        }
        // This line is reached only with a target unit. displayUnit must then be non-null and its
        // name must match a Unit constant, or this throws NullPointerException, or
        // IllegalArgumentException from valueOf.
        return Unit.Companion.decimalDigitsFor(decimalDigits, Unit.valueOf(displayUnit.getName()), targetUnit);
    }
    public double getScalingFactor() { return scalingFactor; }
    public double getOffsetValue() { return offsetValue; }
    public boolean isResettable() { return resettable; }
    public boolean getExpertMode() { return expertMode; }
    public ButtonAction getButtonAction() { return buttonAction; }
    public ButtonActionHandler getDpButtonAction() { return dpButtonAction; }
    public boolean isEnabled() { return enabled; }
    public JavaScriptFunction getGetDisplayValue() { return getDisplayValue; }
    public JavaScriptFunction getSetDeviceValues() { return setDeviceValues; }
    public JavaScriptFunction getGetHealthStatus() { return getHealthStatus; }
    @Override
    public JavaScriptFunction getIsVisible() { return isVisible; }
    public String getReusableTextComponentGroupId() { return reusableTextComponentGroupId; }
    public boolean isReusableTextComponentGroupRoot() { return reusableTextComponentGroupRoot; }
    public DisplayParameterDescription getDescription() { return description; }
    public TrendingConfiguration getTrendingConfiguration() { return trendingConfiguration; }

    /**
     * Searches the translated strings in the bimap's iteration order and returns the first whose
     * name equals enumValueName by Objects.equals, so a null argument matches a null name. The
     * result is absent when there are no enum values or no match. For values {0 → OFF, 1 → ON},
     * asking for "ON" returns the string at key 1.
     */
    public Optional<TranslatedString> getEnumValueWithName(Object enumValueName) {
        if (enumValues != null) {
            for (TranslatedString value : enumValues.values()) {
                if (Objects.equals(value.getName(), enumValueName)) {
                    return Optional.of(value);
                }
            }
        }
        return Optional.absent();
    }

    public boolean hasTrendingSupport() { return trendingConfiguration != null; }

    /** Whether a number is shown as text as it is, rather than rounded to the decimal digits. */
    public boolean transformDisplayValueToString() { return displayValueAsString; }

    /**
     * Shows only the name and display type, for example DisplayParameter(Setpoint, NUMBER).
     */
    @Override
    public String toString() { return "DisplayParameter(" + name + ", " + displayType + ")"; }

    /**
     * Builds a parameter in code or from a UI profile, where the device profile being read is
     * injected and the device properties are named.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {
        /**
         * Final, so a Builder stays bound to the profile it was created with, and every name
         * lookup goes through that profile.
         */
        private final DeviceProfile deviceProfile;
        private String name;
        /**
         * NUMBER when no type is given.
         */
        private DisplayType displayType = DisplayType.NUMBER;
        private TranslatedString displayTitle;
        private TranslatedString displayUnit;
        private TranslatedString inputHint;
        private TranslatedString changeWarningMessage;
        /**
         * Empty by default, so a parameter without device properties gets empty lists rather than
         * null.
         */
        private List<DeviceProperty> inputDeviceProperties = Collections.emptyList();
        private List<DeviceProperty> outputDeviceProperties = Collections.emptyList();
        private List<DeviceProperty> overriddenDeviceProperties = Collections.emptyList();
        /**
         * Read-only unless an editability is given.
         */
        private Editability editable = Editability.NO;
        private ImmutableBiMap<Integer, TranslatedString> enumValues;
        private BigDecimal minValue;
        private BigDecimal maxValue;
        private int decimalDigits;
        /**
         * A scaling of 1.0 and an offset of 0.0 are used when none are given.
         */
        private double scalingFactor = 1.0;
        private double offsetValue = 0.0;
        private boolean resettable;
        private boolean expertMode;
        private ButtonAction buttonAction;
        private ButtonActionHandler dpButtonAction;
        /**
         * True by default; only setEnabled(false) turns it off.
         */
        private boolean enabled = true;
        private JavaScriptFunction getDisplayValue;
        private JavaScriptFunction setDeviceValues;
        private JavaScriptFunction getHealthStatus;
        private JavaScriptFunction isVisible;
        private String reusableTextComponentGroupId;
        private boolean reusableTextComponentGroupRoot;
        private boolean displayValueAsString;
        private DisplayParameterDescription description;
        private TrendingConfiguration trendingConfiguration;

        /**
         * Jackson calls this constructor to start each parameter and fills the argument from the
         * mapper's injectable values under this key. The mapper must therefore be given the
         * current DeviceProfile under that exact key before it reads a profile, or deserialization
         * fails.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Builder(@JacksonInject("ch.evvarix.nfcapp.profile.DeviceProfile") DeviceProfile deviceProfile) {
            this.deviceProfile = deviceProfile;
        }

        /**
         * Every setter returns this for chaining. With the set prefix, Jackson maps each JSON key
         * to set plus the key with its first letter capitalized, for example name to setName.
         */
        public Builder setName(String name) { this.name = name; return this; }
        public Builder setDisplayType(DisplayType displayType) { this.displayType = displayType; return this; }
        public Builder setDisplayTitle(TranslatedString displayTitle) { this.displayTitle = displayTitle; return this; }
        public Builder setDisplayUnit(TranslatedString displayUnit) { this.displayUnit = displayUnit; return this; }
        public Builder setInputHint(TranslatedString inputHint) { this.inputHint = inputHint; return this; }
        public Builder setChangeWarningMessage(TranslatedString message) { this.changeWarningMessage = message; return this; }
        public Builder setEditable(Editability editable) { this.editable = editable; return this; }
        public Builder setEnumValues(ImmutableBiMap<Integer, TranslatedString> enumValues) { this.enumValues = enumValues; return this; }
        public Builder setMinValue(BigDecimal minValue) { this.minValue = minValue; return this; }
        public Builder setMaxValue(BigDecimal maxValue) { this.maxValue = maxValue; return this; }
        public Builder setDecimalDigits(int decimalDigits) { this.decimalDigits = decimalDigits; return this; }
        public Builder setScalingFactor(double scalingFactor) { this.scalingFactor = scalingFactor; return this; }
        public Builder setOffsetValue(double offsetValue) { this.offsetValue = offsetValue; return this; }
        public Builder setResettable(boolean resettable) { this.resettable = resettable; return this; }
        public Builder setExpertMode(boolean expertMode) { this.expertMode = expertMode; return this; }
        public Builder setButtonAction(ButtonAction buttonAction) { this.buttonAction = buttonAction; return this; }
        /**
         * Hidden from Jackson, so a handler can only be attached in code.
         */
        @JsonIgnore
        public Builder setDpButtonAction(ButtonActionHandler dpButtonAction) { this.dpButtonAction = dpButtonAction; return this; }
        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }
        /**
         * By the prefix rule, the JSON keys of these four setters are getDisplayValue,
         * setDeviceValues, getHealthStatus and isVisible, matching the field names.
         */
        public Builder setGetDisplayValue(JavaScriptFunction function) { this.getDisplayValue = function; return this; }
        public Builder setSetDeviceValues(JavaScriptFunction function) { this.setDeviceValues = function; return this; }
        public Builder setGetHealthStatus(JavaScriptFunction function) { this.getHealthStatus = function; return this; }
        public Builder setIsVisible(JavaScriptFunction function) { this.isVisible = function; return this; }
        public Builder setReusableTextComponentGroupId(String id) { this.reusableTextComponentGroupId = id; return this; }
        /**
         * By the same rule, this reads the JSON key isReusableTextComponentGroupRoot, not
         * reusableTextComponentGroupRoot.
         */
        public Builder setIsReusableTextComponentGroupRoot(boolean root) { this.reusableTextComponentGroupRoot = root; return this; }
        public Builder setDisplayValueAsString(boolean asString) { this.displayValueAsString = asString; return this; }
        public Builder setDescription(DisplayParameterDescription description) { this.description = description; return this; }
        public Builder setTrendingConfiguration(TrendingConfiguration configuration) { this.trendingConfiguration = configuration; return this; }

        /**
         * Hidden from Jackson because the JSON keys of the same name carry property names, which
         * the setters below handle. The list is stored as given and copied only in build().
         */
        @JsonIgnore
        public Builder setInputDeviceProperties(List<DeviceProperty> properties) { this.inputDeviceProperties = properties; return this; }
        @JsonIgnore
        public Builder setOutputDeviceProperties(List<DeviceProperty> properties) { this.outputDeviceProperties = properties; return this; }
        @JsonIgnore
        public Builder setOverriddenDeviceProperties(List<DeviceProperty> properties) { this.overriddenDeviceProperties = properties; return this; }

        @JsonProperty("inputDeviceProperties")
        public Builder setInputDevicePropertyNames(List<String> names) { return setInputDeviceProperties(lookUp(names)); }
        @JsonProperty("outputDeviceProperties")
        public Builder setOutputDevicePropertyNames(List<String> names) { return setOutputDeviceProperties(lookUp(names)); }
        @JsonProperty("overriddenDeviceProperties")
        public Builder setOverriddenDevicePropertyNames(List<String> names) { return setOverriddenDeviceProperties(lookUp(names)); }

        /**
         * Resolves names in order and keeps duplicates. An empty list gives an empty list, and a
         * null list throws NullPointerException. The first name the profile lacks throws
         * IllegalArgumentException naming the profile and the property; for names [A, B] with B
         * missing, the lookup fails on B after A was found.
         */
        private List<DeviceProperty> lookUp(List<String> names) {
            List<DeviceProperty> properties = new ArrayList<>();
            for (String propertyName : names) {
                DeviceProperty property = deviceProfile.getPropertyByName(propertyName);
                if (property == null) {
                    throw new IllegalArgumentException("device profile '" + deviceProfile.getName() + "' has no property '" + propertyName + "'");
                }
                properties.add(property);
            }
            return properties;
        }

        /**
         * Checks nothing itself and can be called again; each call gives a new parameter with its
         * own copies of the property lists.
         */
        public DisplayParameter build() { return new DisplayParameter(this); }
    }
}
