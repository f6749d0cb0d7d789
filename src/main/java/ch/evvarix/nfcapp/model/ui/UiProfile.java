/*
 * A UiProfile holds everything the UI profile YAML gives for one device profile and is built only
 * through its nested Builder. Jackson creates the Builder with the DeviceProfile taken from the
 * mapper's injectable values under the id "ch.evvarix.nfcapp.profile.DeviceProfile", then calls a
 * set-prefixed method for each YAML field and finally build. The private constructor copies every
 * list into an unmodifiable list and indexes the parameters by name, so getParameter and
 * hasParameter are map lookups. Single configuration objects are kept as given, so each one the
 * YAML omits stays null and callers must check it before use.
 */
package ch.evvarix.nfcapp.model.ui;

import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.validation.ValidUiProfile;
import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

/**
 * How the app shows one device profile: its texts, parameters and screens, and the workflows its
 * buttons start. Read from the UI profile (YAML) that belongs to the device profile; a workflow
 * configuration the profile doesn't give is null.
 */
@ValidUiProfile
@JsonDeserialize(builder = UiProfile.Builder.class)
public final class UiProfile {

    /** The UI profile of a device profile that has none: no parameters, no screens. */
    public static final UiProfile EMPTY_UI_PROFILE = new Builder(
            new DeviceProfile("", DeviceProfile.ProfileSource.BUILT_IN, 0, 0, Collections.emptyList(), Collections.emptyList(), Collections.emptyList())
    ).build();

    /**
     * Taken only from the Builder's constructor; toString calls its getName, so it must not be
     * null when the profile is printed.
     */
    private final DeviceProfile deviceProfile;
    private final String name;
    private final String deviceDescription;
    private final PoweredMode simulateInDemoMode;
    private final List<TranslatedString> strings;
    @Valid
    private final List<DisplayParameter> parameters;
    @Valid
    private final List<Screen> screens;
    private final List<String> releaseCodeModules;
    @Valid
    private final Screen configurableMenuOption;
    @Valid
    private final List<ConfigurableWorkflowConfiguration> configurableWorkflows;
    @Valid
    private final CalibrationConfiguration calibrationConfiguration;
    @Valid
    private final QuataDorConfiguration quataDorConfiguration;
    @Valid
    private final ZalveNixConfiguration zalveNixConfiguration;
    @Valid
    private final ResetAndRestartConfiguration resetAndRestartConfiguration;
    @Valid
    private final SimpleCommissioningWorkflowConfiguration simpleCommissioningWorkflowConfiguration;
    @Valid
    private final PrJrQrCommissioningConfiguration prJrQrCommissioningConfiguration;
    private final DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;
    /**
     * Filled by the constructor from parameters; the LinkedHashMap keeps their order. With a
     * duplicate name the later parameter overwrites the earlier one, so for parameters A and B
     * both named "x", getParameter("x") returns B while getParameters still lists both.
     */
    private final Map<String, DisplayParameter> parametersByName = new LinkedHashMap<>();

    private UiProfile(Builder builder) {
        deviceProfile = builder.deviceProfile;
        name = builder.name;
        deviceDescription = builder.deviceDescription;
        simulateInDemoMode = builder.simulateInDemoMode;
        // Each list is copied before wrapping, so builder calls after build don't reach this
        // profile, and callers get UnsupportedOperationException if they try to change a list.
        strings = Collections.unmodifiableList(new ArrayList<>(builder.strings));
        parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
        screens = Collections.unmodifiableList(new ArrayList<>(builder.screens));
        releaseCodeModules = Collections.unmodifiableList(new ArrayList<>(builder.releaseCodeModules));
        // Single objects are stored without copying, so the profile shares them with the builder
        // and with any other profile built from it.
        configurableMenuOption = builder.configurableMenuOption;
        configurableWorkflows = Collections.unmodifiableList(new ArrayList<>(builder.configurableWorkflows));
        calibrationConfiguration = builder.calibrationConfiguration;
        quataDorConfiguration = builder.quataDorConfiguration;
        zalveNixConfiguration = builder.zalveNixConfiguration;
        resetAndRestartConfiguration = builder.resetAndRestartConfiguration;
        simpleCommissioningWorkflowConfiguration = builder.simpleCommissioningWorkflowConfiguration;
        prJrQrCommissioningConfiguration = builder.prJrQrCommissioningConfiguration;
        digitalOwnershipWorkflowConfiguration = builder.digitalOwnershipWorkflowConfiguration;
        // This loop must come after the parameters field is assigned, since it iterates that
        // copied list; a parameter with a null name ends up under the null key, which
        // LinkedHashMap allows.
        for (DisplayParameter parameter : parameters) {
            parametersByName.put(parameter.getName(), parameter);
        }
    }

    public DeviceProfile getDeviceProfile() { return deviceProfile; }
    public String getName() { return name; }
    public String getDeviceDescription() { return deviceDescription; }
    public PoweredMode getSimulateInDemoMode() { return simulateInDemoMode; }
    public List<TranslatedString> getStrings() { return strings; }
    public List<DisplayParameter> getParameters() { return parameters; }
    public List<Screen> getScreens() { return screens; }
    public List<String> getReleaseCodeModules() { return releaseCodeModules; }
    public Screen getConfigurableMenuOption() { return configurableMenuOption; }
    public List<ConfigurableWorkflowConfiguration> getConfigurableWorkflows() { return configurableWorkflows; }
    public CalibrationConfiguration getCalibrationConfiguration() { return calibrationConfiguration; }
    public QuataDorConfiguration getQuataDorConfiguration() { return quataDorConfiguration; }
    public ZalveNixConfiguration getZalveNixConfiguration() { return zalveNixConfiguration; }
    public ResetAndRestartConfiguration getResetAndRestartConfiguration() { return resetAndRestartConfiguration; }
    public SimpleCommissioningWorkflowConfiguration getSimpleCommissioningWorkflowConfiguration() { return simpleCommissioningWorkflowConfiguration; }
    public PrJrQrCommissioningConfiguration getPrJrQrCommissioningConfiguration() { return prJrQrCommissioningConfiguration; }
    public DigitalOwnershipWorkflowConfiguration getDigitalOwnershipWorkflowConfiguration() { return digitalOwnershipWorkflowConfiguration; }

    /** All sections of all screens. */
    public List<Section> getSections() {
        // Builds a new mutable list on each call, in screen order and then section order within
        // each screen; sections of configurableMenuOption are not included, and changing the
        // result does not change the profile.
        List<Section> sections = new ArrayList<>();
        for (Screen screen : screens) {
            sections.addAll(screen.getSections());
        }
        return sections;
    }

    /**
     * Null for a name no parameter has, as Map.get gives; TrendingConfigurationMapper passes that
     * null on for a missing chart parameter.
     */
    public DisplayParameter getParameter(String name) { return parametersByName.get(name); }

    /**
     * Since the constructor calls getName on every parameter, no value in the map is null, so this
     * agrees with getParameter(name) != null.
     */
    public boolean hasParameter(String name) { return parametersByName.containsKey(name); }

    /**
     * True exactly when the profile set a configurableMenuOption screen.
     */
    public boolean hasConfigurableMenuOption() { return configurableMenuOption != null; }

    @Override
    public String toString() { return "UiProfile(" + name + " for " + deviceProfile.getName() + ")"; }

    @JsonPOJOBuilder(withPrefix = "set")
    public static final class Builder {
        /**
         * Final and set only in the constructor, so the device profile can't be replaced with a
         * setter.
         */
        private final DeviceProfile deviceProfile;
        private String name;
        private String deviceDescription;
        /**
         * NO unless the profile sets simulateInDemoMode; every list starts empty and every single
         * configuration starts null.
         */
        private PoweredMode simulateInDemoMode = PoweredMode.NO;
        private final List<TranslatedString> strings = new ArrayList<>();
        private final List<DisplayParameter> parameters = new ArrayList<>();
        private final List<Screen> screens = new ArrayList<>();
        private final List<String> releaseCodeModules = new ArrayList<>();
        private Screen configurableMenuOption;
        private final List<ConfigurableWorkflowConfiguration> configurableWorkflows = new ArrayList<>();
        private CalibrationConfiguration calibrationConfiguration;
        private QuataDorConfiguration quataDorConfiguration;
        private ZalveNixConfiguration zalveNixConfiguration;
        private ResetAndRestartConfiguration resetAndRestartConfiguration;
        private SimpleCommissioningWorkflowConfiguration simpleCommissioningWorkflowConfiguration;
        private PrJrQrCommissioningConfiguration prJrQrCommissioningConfiguration;
        private DigitalOwnershipWorkflowConfiguration digitalOwnershipWorkflowConfiguration;

        /**
         * Jackson calls this constructor with the value registered under the injectable id, not
         * with a field of the YAML, so the reading code has to supply the DeviceProfile as an
         * injectable value.
         */
        @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
        public Builder(@JacksonInject("ch.evvarix.nfcapp.profile.DeviceProfile") DeviceProfile deviceProfile) {
            this.deviceProfile = deviceProfile;
        }

        public Builder setName(String name) { this.name = name; return this; }
        public Builder setDeviceDescription(String deviceDescription) { this.deviceDescription = deviceDescription; return this; }
        public Builder setSimulateInDemoMode(PoweredMode mode) { this.simulateInDemoMode = mode; return this; }
        /**
         * Each set method for a list replaces its contents, so calling it after addParameters,
         * addScreen or addReleaseCodeModule drops what they added; the add methods append.
         */
        public Builder setStrings(List<TranslatedString> strings) { this.strings.clear(); this.strings.addAll(strings); return this; }
        public Builder setParameters(List<DisplayParameter> parameters) { this.parameters.clear(); this.parameters.addAll(parameters); return this; }
        public Builder setScreens(List<Screen> screens) { this.screens.clear(); this.screens.addAll(screens); return this; }
        public Builder setReleaseCodeModules(List<String> modules) { this.releaseCodeModules.clear(); this.releaseCodeModules.addAll(modules); return this; }
        public Builder setConfigurableMenuOption(Screen screen) { this.configurableMenuOption = screen; return this; }
        public Builder setConfigurableWorkflows(List<ConfigurableWorkflowConfiguration> workflows) { this.configurableWorkflows.clear(); this.configurableWorkflows.addAll(workflows); return this; }
        public Builder setCalibrationConfiguration(CalibrationConfiguration configuration) { this.calibrationConfiguration = configuration; return this; }
        public Builder setQuataDorConfiguration(QuataDorConfiguration configuration) { this.quataDorConfiguration = configuration; return this; }
        public Builder setZalveNixConfiguration(ZalveNixConfiguration configuration) { this.zalveNixConfiguration = configuration; return this; }
        public Builder setResetAndRestartConfiguration(ResetAndRestartConfiguration configuration) { this.resetAndRestartConfiguration = configuration; return this; }
        public Builder setSimpleCommissioningWorkflowConfiguration(SimpleCommissioningWorkflowConfiguration configuration) { this.simpleCommissioningWorkflowConfiguration = configuration; return this; }
        public Builder setPrJrQrCommissioningConfiguration(PrJrQrCommissioningConfiguration configuration) { this.prJrQrCommissioningConfiguration = configuration; return this; }
        public Builder setDigitalOwnershipWorkflowConfiguration(DigitalOwnershipWorkflowConfiguration configuration) { this.digitalOwnershipWorkflowConfiguration = configuration; return this; }
        public Builder addParameters(Collection<DisplayParameter> parameters) { this.parameters.addAll(parameters); return this; }
        /**
         * Ignores a null screen, while setScreens and addReleaseCodeModule store what they are
         * given.
         */
        public Builder addScreen(Screen screen) { if (screen != null) screens.add(screen); return this; }
        public Builder addReleaseCodeModule(String module) { releaseCodeModules.add(module); return this; }

        /**
         * build can be called again; each profile gets its own list copies and name index but
         * shares the DeviceProfile and single configuration objects.
         */
        public UiProfile build() { return new UiProfile(this); }
    }
}
