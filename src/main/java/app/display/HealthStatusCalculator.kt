/*
 * Runs each display parameter's health-status JavaScript and caches the resulting HealthStatus per
 * parameter, which the label getters read and combine for sections, screens and the whole profile.
 * setUiModel must be called before any recalculation, because the model supplies the screens, the
 * configuration and the current display values; setBinding is optional. recalculateAll and
 * onPropertiesChanged both walk every screen, section and parameter, update the cache, and then
 * post one value-change event so listeners can re-read the labels.
 */
package app.display

import app.device.config.DisplayLabels
import health.HealthStatus
import app.scripting.JavaScriptExecutor
import app.scripting.JavaScriptMetadataKey
import app.scripting.JavaScriptException
import app.scripting.PropertyValueResolver
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.ergon.android.util.LogManager
import eventbus.EventBus
import eventbus.ValueChangeEvent

/**
 * Caches the health status of each display parameter. The cached values can be retrieved using the
 * [DisplayLabels] functions.
 *
 * ## Recalculation
 * [recalculateAll] recalculates the health status of all parameters. [onPropertiesChanged] is called with the set
 * of changed device properties and only recalculates the health status of parameters whose input or output
 * properties contain one of the changed properties.
 */
open class HealthStatusCalculator(
    private val changeSetCalculator: DisplayValueMapper,
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: PropertyValueResolver
) : DisplayLabels {

    /**
     * Must be set through setUiModel before recalculateAll or onPropertiesChanged; reading this
     * lateinit property earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var uiModel: ConfigurationUiModelImpl
    /**
     * When null, recalculation still updates the cache but no event is posted.
     */
    private var binding: EventBus? = null

    /**
     * Entries are only added or overwritten by updateParameter, never removed, so a parameter
     * whose status later evaluates to null keeps its last cached value.
     */
    private val healthStatusByParameter: MutableMap<DisplayParameter, HealthStatus> = HashMap()

    /**
     * Returns null without running any script when the parameter has no health-status script or
     * the model reports it as undefined; script failures and empty results also give null.
     */
    private fun evaluateHealthStatus(displayParameter: DisplayParameter): HealthStatus? {
        val healthStatusJavaScript = displayParameter.getHealthStatus ?: return null
        if (uiModel.isParameterUndefined(displayParameter)) return null

        val inputProperties = displayParameter.inputDeviceProperties?.toSet() ?: emptySet()
        val variables = buildInputMap(inputProperties)
        val currentDisplayValue = uiModel.getDisplayValue(displayParameter)
        val scriptInputValue = changeSetCalculator.toScriptInputValue(displayParameter, currentDisplayValue)
        // The script sees the values of the parameter's input properties plus the current display
        // value, stored under the display-value keyword.
        variables[JavaScriptMetadataKey.DISPLAY_VALUE_PROPERTY_NAME.keyword] = scriptInputValue

        // Declared outside the try so that the IllegalArgumentException handler can log the raw
        // string the script returned.
        var healthStatus: String? = null

        return try {
            healthStatus = javaScriptExecutor.execute(variables, healthStatusJavaScript, String::class.java)
            // The result must match a HealthStatus constant name exactly: a null or empty result
            // yields null, and any other string makes valueOf throw IllegalArgumentException.
            healthStatus?.takeIf { it.isNotEmpty() }?.let { HealthStatus.valueOf(it) }
        } catch (e: JavaScriptException) {
            log.reportException(e, "cannot execute 'getHealthStatusJsCode' of %s", displayParameter.name)
            null
        } catch (e: IllegalArgumentException) {
            log.reportException(
                e,
                "javascript function getHealthStatusJsCode of parameter '%s' returned illegal value '%s' (allowed values: %s)",
                displayParameter.name,
                healthStatus,
                HealthStatus.values().contentToString()
            )
            null
        }
    }

    private fun buildInputMap(inputProperties: Set<DeviceProperty>): MutableMap<String, Any?> {
        return javaScriptInputMapPreparation.buildDefaultPropertyMap(inputProperties, uiModel.configuration).toMutableMap()
    }

    private fun refreshBinding() {
        // Listeners learn of new labels only through this event, which is posted once per
        // recalculation after all parameters have been updated.
        binding?.post(ValueChangeEvent.initial(this, "!", ""))
    }

    /**
     * Example: inputs {A}, outputs {B} and changed {B, C} intersect in {B}, so the parameter is
     * recalculated; changed {C} alone would skip it.
     */
    private fun affectsChangedProperties(deviceProperties: Set<DeviceProperty>?, displayParameter: DisplayParameter?): Boolean {
        if (deviceProperties == null || displayParameter == null) return false
        val inputProperties = displayParameter.inputDeviceProperties ?: emptySet()
        val outputProperties = displayParameter.outputDeviceProperties ?: emptySet()
        return (inputProperties + outputProperties).intersect(deviceProperties).isNotEmpty()
    }

    private fun updateParameter(displayParameter: DisplayParameter) {
        val labelValue = evaluateHealthStatus(displayParameter)
        if (labelValue != null)
            healthStatusByParameter[displayParameter] = labelValue
    }

    /**
     * A null set recalculates every parameter. A non-null set, even an empty one, recalculates
     * only the parameters it touches, so an empty set updates nothing but still posts the event.
     */
    private fun recalculate(changedDeviceProperties: Set<DeviceProperty>?) {

        val screens = uiModel.uiProfile.getScreens()
        for (screen in screens) {
            val sections = screen.sections
            for (section in sections) {
                val parameters = section.parameters
                for (displayParameter in parameters) {

                    if (changedDeviceProperties != null && !affectsChangedProperties(changedDeviceProperties, displayParameter)) {
                        // this calculation can be skipped, because none of the changedDeviceProperties affect this display parameter
                        continue
                    }

                    updateParameter(displayParameter)

                }
            }
        }

        refreshBinding()
    }

    companion object {
        private val log = LogManager.TagLogger(HealthStatusCalculator::class.java)
    }

    /**
     * Null until at least one status is cached; after that, every cached status across all screens
     * is combined.
     */
    override val defaultLabel: HealthStatus?
        get() = if (healthStatusByParameter.isEmpty()) null else HealthStatus.combine(healthStatusByParameter.values)

    /**
     * Combines only the sections that have a label; a screen without sections gets null.
     */
    override fun getScreenLabel(screen: Screen): HealthStatus? {
        return if (screen.sections.isEmpty()) null else
            HealthStatus.combine(screen.sections.filter { getSectionLabel(it) != null }.map { getSectionLabel(it) })
    }

    override fun getParameterLabel(parameter: DisplayParameter): HealthStatus? {
        return healthStatusByParameter[parameter]
    }

    /**
     * Combines only the parameters that have a cached status; a section without parameters gets
     * null.
     */
    override fun getSectionLabel(section: Section): HealthStatus? {
        return if (section.parameters.isEmpty()) null else
            HealthStatus.combine(section.parameters.filter { getParameterLabel(it) != null }.map { getParameterLabel(it) })
    }

    fun setBinding(binding: EventBus) {
        this.binding = binding
    }

    fun setUiModel(uiModel: ConfigurationUiModelImpl) {
        this.uiModel = uiModel
    }

    fun recalculateAll() {
        recalculate(null)
    }

    fun onPropertiesChanged(changedDeviceProperties: Set<DeviceProperty>) {
        recalculate(changedDeviceProperties)
    }

}
