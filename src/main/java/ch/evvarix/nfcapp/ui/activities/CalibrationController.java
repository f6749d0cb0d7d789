/*
 * Drives a device calibration for CalibrationActivity. prepare must run first, because it stores
 * the activity and the profile's CalibrationConfiguration that nearly every other method
 * dereferences, and it returns a one-screen UiProfile built from the calibration sections.
 * Property filters decide which device properties are read in the cyclic measurement, written on
 * transmission and copied into a fresh configuration; they are rebuilt from the current display on
 * each call. createSampler must precede takeSample, which feeds a sliding SampleBuffer and, once
 * it is full, writes the average to the written parameter.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.command.CyclicConfigurationUpdater;
import app.device.config.DeviceConfiguration;
import app.display.ChangeSetFlag;

import ch.evvarix.nfcapp.model.config.ConfigurationFactory;
import ch.evvarix.nfcapp.model.ui.CalibrationConfiguration;
import ch.evvarix.nfcapp.model.ui.DisplayParameter;
import ch.evvarix.nfcapp.model.ui.Screen;
import ch.evvarix.nfcapp.model.ui.Section;
import ch.evvarix.nfcapp.model.ui.TranslatedString;
import ch.evvarix.nfcapp.model.ui.UiProfile;
import ch.evvarix.nfcapp.profile.DeviceProfile;
import ch.evvarix.nfcapp.profile.DeviceProperty;
import ch.evvarix.nfcapp.profile.DevicePropertyFilter;
import ch.evvarix.nfcapp.profile.UnitConverter;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalibrationController {
    private final ConfigurationFactory configurationFactory;
    /**
     * Set by prepare and null until then, so the filter, sampling and force-control methods need
     * prepare to have run.
     */
    private CalibrationConfiguration calibrationConfiguration;
    private CalibrationActivity activity;
    /**
     * Replaced by each createSampler call, which discards any earlier samples.
     */
    private SampleBuffer sampler;

    private final CyclicConfigurationUpdater measurementService;
    private final UnitConverter deviceProfileService;

    public CalibrationController(ConfigurationFactory configurationFactory, CyclicConfigurationUpdater measurementService,
                                 UnitConverter deviceProfileService) {
        this.configurationFactory = configurationFactory;
        this.measurementService = measurementService;
        this.deviceProfileService = deviceProfileService;
    }

    private DevicePropertyFilter createCombinedFilter() {
        // Evaluating this builds all three filters anew for every tested property, reading the
        // current display each time.
        return property -> isAnyMatch(property);
    }

    private DevicePropertyFilter createOutputFilter() {
        // Starts empty, so only the displayed parameters' outputs count; the force-control outputs
        // are covered separately by createForceControlFilter.
        FluentIterable<DeviceProperty> displayOutputs = FluentIterable.of();
        for (DisplayParameter dp : collectDisplayParameters()) {
            displayOutputs = displayOutputs.append(dp.getOutputDeviceProperties());
        }
        // Keeps only writable outputs whose access mode is not marked as off-device.
        final ImmutableSet<DeviceProperty> displayedAndOnDeviceProps = displayOutputs
                .filter(property -> hasOutputOnDevice(property))
                .toSet();
        return property -> containsProperty(displayedAndOnDeviceProps, property);
    }

    private DevicePropertyFilter createForceControlFilter() {
        return property -> isForceControlProperty(property);
    }

    /**
     * Covers the sampled parameter's inputs plus the inputs of every displayed parameter, kept
     * only if read-only (measured values; the writable ones are what the calibration sets) and not
     * marked as off-device.
     */
    private DevicePropertyFilter createInputFilter() {
        FluentIterable<DeviceProperty> displayInputs = FluentIterable.from(calibrationConfiguration.getParameterSampled().getInputDeviceProperties());
        for (DisplayParameter dp : collectDisplayParameters()) {
            displayInputs = displayInputs.append(dp.getInputDeviceProperties());
        }
        final ImmutableSet<DeviceProperty> displayedAndOnDeviceProps = displayInputs
                .filter(property -> hasOnDeviceInput(property))
                .toSet();
        return property -> isInputMatch(displayedAndOnDeviceProps, property);
    }

    private FluentIterable<DisplayParameter> collectDisplayParameters() {
        FluentIterable<DisplayParameter> displayParameters = FluentIterable.of();
        // Only the first screen's sections are scanned; a profile without screens fails at get(0).
        for (Section section : activity.getConfigurationUi().getUiProfile().getScreens().get(0).getSections()) {
            displayParameters = displayParameters.append(section.getParameters());
        }
        return displayParameters;
    }

    /**
     * With includeOutputs set, the force-control outputs and the displayed writable outputs pass;
     * without it, only the force-control outputs.
     */
    private DevicePropertyFilter chooseFilter(boolean includeOutputs) {
        if (includeOutputs) {
            return property -> isOutputOrForceMatch(property);
        }
        return createForceControlFilter();
    }

    private boolean isIncluded(DeviceProperty deviceProperty) {
        return createCombinedFilter().includes(deviceProperty);
    }

    private static boolean hasOnDeviceInput(DeviceProperty property) {
        return property.isReadOnly() && !property.getAccessMode().isNotOnDevice();
    }

    private static boolean isInputMatch(ImmutableSet<DeviceProperty> displayedAndOnDeviceProps, DeviceProperty inProperty) {
        // The property named "DeviceMpSerialNumber" passes even when it is not displayed and
        // whatever its access mode.
        return "DeviceMpSerialNumber".equals(inProperty.getName()) || displayedAndOnDeviceProps.contains(inProperty);
    }

    private boolean isOutputOrForceMatch(DeviceProperty property) {
        return createForceControlFilter().includes(property) || createOutputFilter().includes(property);
    }

    private boolean isAnyMatch(DeviceProperty property) {
        return createInputFilter().includes(property) || createOutputFilter().includes(property) || createForceControlFilter().includes(property);
    }

    private static boolean hasOutputOnDevice(DeviceProperty property) {
        return property.isWritable() && !property.getAccessMode().isNotOnDevice();
    }

    private static boolean containsProperty(ImmutableSet<DeviceProperty> displayedAndOnDeviceProps, DeviceProperty inProperty) {
        return displayedAndOnDeviceProps.contains(inProperty);
    }

    private boolean isForceControlProperty(DeviceProperty deviceProperty) {
        // Matches only the force-control parameter's output properties, not its inputs.
        return calibrationConfiguration.getParameterForceControl().getOutputDeviceProperties().contains(deviceProperty);
    }

    public void resetForceControl() {
        // Looks up the enum entry whose name is the configured reset value; checkState turns an
        // unknown name into an IllegalStateException before any value is set.
        final Optional<TranslatedString> enumValue = calibrationConfiguration.getParameterForceControl().getEnumValueWithName(calibrationConfiguration.getForceControlResetValue());
        Preconditions.checkState(enumValue.isPresent(), "Enum constant %s unknown.", calibrationConfiguration.getForceControlResetValue());
        activity.getConfigurationUi().setParameterValue(calibrationConfiguration.getParameterForceControl(), enumValue.get());
    }

    public void createSampler() {
        sampler = new SampleBuffer(calibrationConfiguration.getSampleNumber());
    }

    public void setForceControl() {
        // Same lookup as resetForceControl, but with the configured set value.
        final Optional<TranslatedString> enumValue = calibrationConfiguration.getParameterForceControl().getEnumValueWithName(calibrationConfiguration.getForceControlSetValue());
        Preconditions.checkState(enumValue.isPresent(), "Enum constant %s unknown.", calibrationConfiguration.getForceControlSetValue());
        activity.getConfigurationUi().setParameterValue(calibrationConfiguration.getParameterForceControl(), enumValue.get());
    }

    public void startContinuousRead(CyclicConfigurationUpdater.UpdateCallback callback) {
        // Reads the properties passed by the input filter, with the force-control filter as second
        // filter, and repeats with a fixed delay of getContinuousReadIntervalMs milliseconds; the
        // callback receives each update.
        measurementService.startCyclicUpdateDefault(activity.getCurrentEditedConfiguration(), createInputFilter(), createForceControlFilter(), 20, CyclicConfigurationUpdater.UpdateMode.WITH_FIXED_DELAY,
                calibrationConfiguration.getContinuousReadIntervalMs(), TimeUnit.MILLISECONDS, callback);
    }

    public void stopContinuousRead() {
        // Ends the cyclic update started by startContinuousRead.
        measurementService.stopCyclicUpdate();
    }

    public boolean takeSample() {
        // Takes the sampled parameter's value from the configuration UI, not from the device
        // directly.
        final BigDecimal readDecimal = readDecimal(calibrationConfiguration.getParameterSampled());
        sampler.addSample(readDecimal);
        // Once the buffer holds capacity values, every further call writes the average of the
        // latest capacity samples and returns true; before that it returns false. Example:
        // capacity 3 and readings 1, 2, 3, 4 give false, false, true with 2, then true with 3.
        if (sampler.isFull()) {
            activity.getConfigurationUi().setParameterValue(calibrationConfiguration.getParameterWritten(), sampler.average());
            return true;
        }
        return false;
    }

    public void applyToDevice(DeviceConfiguration deviceConfiguration) {
        // Shows the given configuration filtered through createInputFilter.
        activity.getConfigurationUi().showFilteredConfiguration(deviceConfiguration, createInputFilter(), createInputFilter());
    }

    public void startTransmission(DeviceConfiguration deviceConfiguration, boolean includeOutputs, CyclicConfigurationUpdater.UpdateCallback callback) {
        // With includeOutputs false only the force-control outputs are written, as chooseFilter
        // decides.
        measurementService.writeAsyncSimple(deviceConfiguration, chooseFilter(includeOutputs), callback);
    }

    /**
     * The result keeps the source profile's strings, parameters and release-code modules but
     * replaces its screens with a single CONFIGURATION screen made of the calibration sections.
     */
    UiProfile buildUiProfile(DeviceProfile deviceProfile, UiProfile uiProfile) {
        final UiProfile.Builder uiProfileBuilder = new UiProfile.Builder(deviceProfile)
                .setStrings(uiProfile.getStrings());

        final Screen.Builder screenBuilder = new Screen.Builder().setLayout(Screen.ScreenLayout.CONFIGURATION);
        for (Section section : calibrationConfiguration.getSections()) {
            screenBuilder.addSection(section);
        }

        uiProfileBuilder.addParameters(uiProfile.getParameters());
        for (String releaseCodeModule : uiProfile.getReleaseCodeModules()) uiProfileBuilder.addReleaseCodeModule(releaseCodeModule);

        uiProfileBuilder.addScreen(screenBuilder.build());

        return uiProfileBuilder.build();
    }

    public DeviceConfiguration createDeviceConfiguration() {
        // Starts from a fresh configuration for the edited profile and copies in only the values
        // of properties that pass the combined input, output and force-control filter.
        final DeviceConfiguration deviceConfiguration = configurationFactory.createConfigurationForProfile(activity.getCurrentEditedConfiguration().getProfile());
        final FluentIterable<DeviceProperty> propsFilteredForCalibration = FluentIterable.from(deviceConfiguration.getProfile().getProperties())
                .filter(property -> isIncluded(property));
        for (DeviceProperty property : propsFilteredForCalibration) {
            Object oldValue = activity.getCurrentEditedConfiguration().getPropertyValue(property);
            // Null values are skipped, leaving the fresh configuration's own value for that
            // property.
            if (oldValue != null) {
                deviceConfiguration.setPropertyValue(property, oldValue, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
            }
        }
        return deviceConfiguration;
    }

    public BigDecimal readDecimal(DisplayParameter parameter) {
        final Object readDisplayValue = activity.getConfigurationUi().getParameterValue(parameter);
        // Only BigDecimal display values are accepted; any other type throws
        // IllegalArgumentException naming its class.
        if (readDisplayValue instanceof BigDecimal) {
            return (BigDecimal) readDisplayValue;
        } else {
            throw new IllegalArgumentException("Unsupported display value of Type: " + readDisplayValue.getClass());
        }
    }

    public int computeDelay(boolean isFirst) {
        // fixed Delay is 1s (or 10s for first event)
        return (isFirst ? 10 : 1) + calibrationConfiguration.getSampleNumber() * calibrationConfiguration.getContinuousReadIntervalMs() / 1000;
    }


    public int getFixedRetries() {
        // A constant retry count that does not depend on the calibration configuration.
        return 3;
    }

    public UiProfile prepare(CalibrationActivity activity, DeviceProfile deviceProfile, UiProfile uiProfile) {
        this.activity = activity;
        // Must be set before buildUiProfile, which iterates calibrationConfiguration's sections.
        this.calibrationConfiguration = uiProfile.getCalibrationConfiguration();
        return buildUiProfile(deviceProfile, uiProfile);
    }

    public boolean isBelowLowerLimit() {
        final BigDecimal currentValue = readDecimal(calibrationConfiguration.getParameterWithCheckedLowerLimit());
        // The minimum is cut to an integer by intValue() before conversion to display units, so a
        // minimum of 4.7 compares as the display value of 4.
        final BigDecimal lowerLimit = deviceProfileService.toDisplayValue(calibrationConfiguration.getParameterWithCheckedLowerLimit(),
                new BigDecimal(calibrationConfiguration.getParameterWithCheckedLowerLimit().getMinValue().intValue()));
        // A value equal to the limit counts as not below it.
        return currentValue.compareTo(lowerLimit) < 0;
    }


    /**
     * Sliding window of the most recent capacity readings.
     */
    static class SampleBuffer {
        List<BigDecimal> samples = new ArrayList<>();
        int capacity;

        public SampleBuffer(int capacity) {
            this.capacity = capacity;
        }

        public void addSample(BigDecimal value) {
            // When full, the oldest reading is dropped before adding, so the size never exceeds
            // capacity.
            if (samples.size() >= capacity) samples.remove(0);
            samples.add(value);
        }

        public BigDecimal average() {
            BigDecimal sum = new BigDecimal(0.0);
            for (BigDecimal value : samples) {
                sum = sum.add(value);
            }
            // Divides the sum by the count with 16 significant digits (DECIMAL64, half-even), so
            // readings 1, 2 and 2 give 1.666666666666667. An empty buffer throws
            // ArithmeticException here.
            return sum.divide(new BigDecimal(samples.size()), MathContext.DECIMAL64);
        }

        public boolean isFull() {
            // Full once the size reaches capacity, and it stays full because addSample keeps the
            // size at capacity.
            return samples.size() >= capacity;
        }
    }
}
