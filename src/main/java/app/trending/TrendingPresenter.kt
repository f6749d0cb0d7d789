/*
 * Samples the values of selected display parameters at a fixed interval and feeds them to a
 * line-chart graph, and can change one trending parameter on the device. attach must run first,
 * then setChartView, which builds the per-graph-line ranges, the property filters and the graph;
 * only after that can sampling, buildConfiguration and the update calls work. startUpdates either
 * runs a local scheduled task that adds random samples inside each configured range (when
 * activity.trendingMode is true) or starts cyclic device reads whose onSuccess shows the result
 * and samples it. saveCurrentValue and applySavedValue keep and later restore that parameter's
 * value around the trending session.
 */
package app.trending

import android.annotation.SuppressLint
import app.device.command.CyclicConfigurationUpdater
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import app.display.DeviceConfiguration as DeviceConfigurationImpl
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.ResolvedTrendingConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import com.github.mikephil.charting.charts.LineChart
import java.math.BigDecimal
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TrendingPresenter(private val cyclicConfigurationUpdater: CyclicConfigurationUpdater,
                        private val changeSetCalculator: DisplayValueMapper,
                        private val unitConverter: UnitConverter,
                        private val configFactory: ConfigurationFactory):
        CyclicConfigurationUpdater.UpdateCallback {
    /**
     * Set by attach; every other method reads it, so attach must come first.
     */
    private lateinit var activity: TrendingActivity
    private var chartUpdater: TrendingGraph? = null
    /**
     * Used only in trendingMode, where it is the local sampling task.
     */
    private var refreshTask: ScheduledFuture<*>? = null

    private lateinit var readFilter: DevicePropertyFilter
    private lateinit var trendingConfiguration: ResolvedTrendingConfiguration
    private lateinit var graphParameterConfigs: List<GraphParameterConfig>
    private lateinit var graphParameters: List<DisplayParameter>
    /**
     * Created on the first sample and not reset by any code here, so chart x values keep counting
     * in seconds across stop and start.
     */
    private var stopwatch: Stopwatch? = null
    private var savedValue: Any? = null
    /**
     * Replaced in startUpdates once shut down, because a shut-down executor rejects new tasks.
     */
    private var scheduler = Executors.newSingleThreadScheduledExecutor()

    /**
     * Stay NO_PROPERTIES, excluding everything, unless the trending configuration has a parameter.
     */
    private var outputFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES
    private var compareFilter: DevicePropertyFilter = DevicePropertyFilter.NO_PROPERTIES

    /**
     * Builds one sample per graph line and adds them at the whole seconds elapsed since the first
     * sample; needs setChartView first for the graph and parameter lists.
     */
    private fun addSamples(configuration: DeviceConfiguration? = null) {
        if (stopwatch == null) {
            stopwatch = Stopwatch.createStarted();
        }

        if (configuration != null) {
            if (logger.isEnabled) {
                logger.debug("Adding samples for %s", (configuration as DeviceConfigurationImpl).toString())
            }
        }

        // Both lists come from trendingConfiguration.parameters in the same order, so zip pairs
        // each parameter with its own range.
        val samples = graphParameters.zip(graphParameterConfigs).map {
            readSample(it, configuration)
        }
        chartUpdater!!.addSample(stopwatch!!.elapsed(TimeUnit.SECONDS).toInt(), samples);
    }

    /**
     * With a configuration the value is read from activity.configurationUi, not from the
     * configuration argument, so the UI must already show it; non-numeric or missing values give
     * 0. Without one, e.g. range 10..20 and random 0.25 gives 12.5.
     */
    private fun readSample(parameter: Pair<DisplayParameter, GraphParameterConfig>, configuration: DeviceConfiguration?): Number {
        if (configuration != null) {
            val value = activity.configurationUi.getParameterValue(parameter.first)
            if (value is Number) {
                return value;
            }
        } else {
            // Without a configuration, simulate a value within the configured range
            val minValue = parameter.second.minValue;
            val maxValue = parameter.second.maxValue;
            return minValue + Math.random() * (maxValue - minValue)
        }
        return 0;
    }

    /**
     * Chooses a graph bound in order: the current numeric value of limitParameter, then
     * hardcodedValue converted for valueParameter, else logs and returns 0.
     */
    private fun limitValue(limitParameter: DisplayParameter?, valueParameter: DisplayParameter, hardcodedValue: BigDecimal?): Float {
        if (limitParameter != null ) {
            val buffer = activity.configurationUi.getParameterValue(limitParameter)
            val number = (buffer as Number?)?.toFloat()
            if (number != null) {
                return number;
            }
        }

        if (hardcodedValue != null) {
            return changeSetCalculator.convertNumber(valueParameter, hardcodedValue).toFloat();
        }

        logger.error("Limit value for DisplayParameter %s can not be determined. DisplayParameter specified for " +
                "limit was not defined or its value was null and minValue or maxValue for value DisplayParameter were not defined.",
                valueParameter.getDisplayTitle());
        return 0f;
    }

    override fun onFailure(e: Exception) {
        activity.onCyclicReadFailed(e);
    }

    /**
     * Creates a new configuration for the same profile and copies only properties in the read or
     * compare filter that have non-null values, clearing their dirty flags; readFilter must be set
     * by setChartView.
     */
    fun buildConfiguration(): DeviceConfiguration {
        val configuration = configFactory.createInjectedConfiguration(activity.currentConfiguration.profile, false);

        val propertiesToCopy = activity
                .currentConfiguration
                .profile
                .properties
                .filter { readFilter.includes(it) || compareFilter.includes(it) };

        propertiesToCopy.forEach {
            val value = activity.currentConfiguration.getPropertyValue(it!!);
            if (value != null) {
                configuration.setPropertyValue(it, value, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET);
            }
        }

        return configuration;
    }

    /**
     * Builds a profile with one configuration screen, keeping the full profile's strings,
     * parameters and release code modules; the screen gets one non-expandable section holding only
     * the trending parameter, titled when a title exists, and has no section when there is no
     * parameter.
     */
    fun createUiProfile(deviceProfile: DeviceProfile, fullUiProfile: UiProfile): UiProfile {
        val uiProfileBuilder = UiProfile.Builder(deviceProfile)
                .setStrings(fullUiProfile.strings);

        val screenBuilder = Screen.Builder().setLayout(Screen.ScreenLayout.CONFIGURATION);

        trendingConfiguration.parameter?.let {
            val section = Section.Builder()
                    .apply { trendingConfiguration.title.takeIf { it != null }?.let { setTitle(it)}}
                    .setExpansion(Section.Expansion.DISABLED)
                    .addParameter(it)
                    .build();

            screenBuilder.addSection(section);
        }

        uiProfileBuilder.addParameters(fullUiProfile.parameters);
        fullUiProfile.releaseCodeModules.forEach { uiProfileBuilder.addReleaseCodeModule(it); }
        uiProfileBuilder.addScreen(screenBuilder.build());

        return uiProfileBuilder.build();
    }

    fun attach(activity: TrendingActivity, trendingConfiguration: ResolvedTrendingConfiguration) {
        this.activity = activity;
        this.trendingConfiguration = trendingConfiguration;
    }

    /**
     * Derives each graph line's label, range, decimals, unit text and interpolation, then the
     * filters, then creates the graph.
     */
    fun setChartView(chartView: LineChart) {
        graphParameters = trendingConfiguration.parameters.map { it.parameter!! };

        graphParameterConfigs = trendingConfiguration.parameters.map { parameter ->
            val displayParameter = parameter.parameter!!;

            var minValue = limitValue(parameter.minLimit, displayParameter, displayParameter.minValue);
            var maxValue = limitValue(parameter.maxLimit, displayParameter, displayParameter.maxValue);

            // An empty or inverted range becomes one unit above the max: min 8, max 3 gives 3..4;
            // min 5, max 5 gives 5..6.
            if (maxValue <= minValue) {
                logger.error("Min value equal or greater than max value for Parameter %s",
                        displayParameter.getDisplayTitle());

                minValue = maxValue;
                maxValue++;
            }

            GraphParameterConfig(
                    activity.configurationUi.getParameterLabel(parameter.parameter!!), minValue, maxValue,
                    displayParameter.getDecimalDigits(unitConverter),
                    unitConverter.getDisplayUnitText(displayParameter)?.getTranslation(activity.resources).orEmpty(), parameter.interpolated);
        }

        // Selects every device property that feeds any graph parameter; these are read and always
        // shown.
        readFilter = DevicePropertyFilter { deviceProperty: DeviceProperty -> graphParameters.any { it.inputDeviceProperties.contains(deviceProperty) } };
        trendingConfiguration.parameter?.let {
            // Input properties of the trending parameter are compared in onSuccess; its output
            // properties are what gets written.
            compareFilter = DevicePropertyFilter { deviceProperty: DeviceProperty -> it.inputDeviceProperties.contains(deviceProperty) }
            outputFilter = DevicePropertyFilter { deviceProperty: DeviceProperty -> it.outputDeviceProperties.contains(deviceProperty) }
        };

        // The graph is created once; later calls rebuild configs and filters but keep the first
        // graph and chart view.
        if (chartUpdater == null) {
            chartUpdater = TrendingGraph(ContextResources(activity), chartView, graphParameterConfigs,
                    trendingConfiguration.interval, trendingConfiguration.windowSize);
        }
    }

    /**
     * savedValue is only set when the trending parameter exists, so the !! holds after
     * saveCurrentValue; the value is kept after restoring.
     */
    fun applySavedValue () {
        val valueBuffer = savedValue;
        if (valueBuffer != null) {
            activity.configurationUi.setParameterValue(trendingConfiguration.parameter!!, valueBuffer);
        }
    }

    /**
     * Stores the trending parameter's current value, then, when an enum value name is configured
     * and found, shows that value instead.
     */
    fun saveCurrentValue () {
        val buffer = trendingConfiguration.parameter;

        if (buffer != null) {
            savedValue = activity.configurationUi.getParameterValue(buffer);

            val overriddenValueName = trendingConfiguration.enumValueName;

            if (overriddenValueName != null) {
                val overriddenValue = buffer.getEnumValueWithName(overriddenValueName);

                if (overriddenValue.isPresent) {
                    activity.configurationUi.setParameterValue(buffer, overriddenValue.get());
                }
            }
        }
    }

    @SuppressLint("DiscouragedApi")
    fun startUpdates () {
        if (activity.trendingMode) {
            // Cancels with interruption so two sampling tasks never run at once.
            refreshTask?.cancel(true);
            if (scheduler.isShutdown) {
                scheduler = Executors.newSingleThreadScheduledExecutor()
            }
            // Initial delay 0 adds the first sample immediately, then one per interval seconds.
            refreshTask = scheduler.scheduleAtFixedRate( {
                addSamples();
            }, 0, trendingConfiguration.interval.toLong(), TimeUnit.SECONDS);
        } else {
            // Stopping before starting replaces any cyclic update already running.
            cyclicConfigurationUpdater.stopCyclicUpdate()
            cyclicConfigurationUpdater.startCyclicUpdate(activity.currentEditedConfiguration, readFilter,
                    outputFilter, 1, CyclicConfigurationUpdater.UpdateMode.AT_FIXED_RATE,
                    trendingConfiguration.interval.toLong(), TimeUnit.SECONDS, this);
        }
    }

    fun stopUpdates () {
        if (activity.trendingMode) {
            // cancel(false) lets a sample in progress finish before the executor shuts down.
            refreshTask?.cancel(false)
            scheduler.shutdown()
        } else {
            cyclicConfigurationUpdater.stopCyclicUpdate();
        }
    }

    override fun onSuccess(updateConfiguration: DeviceConfiguration) {
        // Compared properties are only shown where the current value equals the updated one
        val modifiedFilter = DevicePropertyFilter {
            if (readFilter.includes(it)) {
                return@DevicePropertyFilter true
            } else if(compareFilter.includes(it)) {
                return@DevicePropertyFilter activity.currentEditedConfiguration.getPropertyValue(it!!) ==
                        updateConfiguration.getPropertyValue(it)
            } else {
                return@DevicePropertyFilter false
            }
        }
        activity.configurationUi.showFilteredConfiguration(updateConfiguration, modifiedFilter, modifiedFilter);

        // Runs after the UI shows the update, because readSample takes values from the UI.
        addSamples(updateConfiguration);
    }

    /**
     * Writes the edited configuration limited to the output properties and verifies the same set;
     * the result goes to the given callback, not to this presenter.
     */
    fun requestUpdate(callback: CyclicConfigurationUpdater.UpdateCallback) {
        cyclicConfigurationUpdater.writeAndVerifyAsync(activity.currentEditedConfiguration, outputFilter,
                outputFilter, callback);
    }

    companion object {
        private val logger = LogManager.TagLogger(TrendingPresenter::class.java);
    }
}
