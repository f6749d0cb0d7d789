package app.display

import app.device.config.ConfigurationUi
import app.device.config.DisplayVisibility
import app.scripting.JavaScriptExecutor
import app.scripting.JavaScriptException
import app.scripting.PropertyValueResolver
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.VisibleElement
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.ergon.android.util.LogManager
import eventbus.EventBus
import eventbus.ValueChangeEvent

/**
 * Caches the visibility of sections and display parameters. The cached visibility can be retrieved using the
 * [DisplayVisibility] functions.
 *
 * ## Recalculation
 * [recalculateAll] recalculates the visibility of all elements. [onPropertiesChanged] is called with the set of
 * changed device properties and only recalculates the visibility of elements whose `isVisible` JavaScript
 * function may access one of the changed properties.
 */
open class VisibilityCalculator(
    private val javaScriptExecutor: JavaScriptExecutor,
    private val javaScriptInputMapPreparation: PropertyValueResolver
) : DisplayVisibility {

    private lateinit var uiModel: ConfigurationUi
    private var binding: EventBus? = null

    private var expertModeEnabled = false

    /**
     * Cached visibility per visible element (sections and parameters).
     * @see isParameterVisible
     * @see isSectionVisible
     */
    private val visibilityByParameter: MutableMap<VisibleElement, Boolean> = HashMap()

    private var expertModeParameters: Set<DisplayParameter> = emptySet()

    /**
     * Returns true only when every input and output property has EEPROM access or is not on the
     * device. With no properties at all, it returns true.
     */
    private fun isNotEepromBacked(of: DisplayParameter): Boolean {
        val deviceProperties = of.inputDeviceProperties + of.outputDeviceProperties

        return deviceProperties.all { dp ->
            dp.accessMode.hasEepromAccess() || dp.accessMode.isNotOnDevice()
        }
    }

    private fun computeVisibility(
        of: VisibleElement,
        variables: Map<String, Any?>,
        deviceIsPowered: Boolean
    ): Boolean {

        val visible = of.isVisible

        return try {
            when {
                // While the device is not powered, a parameter is hidden unless every property it
                // reads or writes has EEPROM access or is not on the device. In that case its
                // isVisible script is not run.
                !deviceIsPowered && of is DisplayParameter && !isNotEepromBacked(of) -> false
                visible != null && !evaluateBoolean(visible, variables) -> false
                else -> true
            }
        } catch (e: JavaScriptException) {
            log.reportException(e, "Cannot execute isVisible of %s %s", of.javaClass.simpleName, of)
            // A script failure hides the element instead of propagating the exception.
            false
        }
    }

    private fun evaluateBoolean(
        booleanJavaScriptFunction: JavaScriptFunction,
        variables: Map<String, Any?>
    ): Boolean {

        // A null result is turned into an exception, so the catch in computeVisibility hides the
        // element.
        return javaScriptExecutor.execute(variables, booleanJavaScriptFunction, Boolean::class.java)
            ?: throw JavaScriptException("JavaScript function returned null (expected true/false), injected variables: $variables")
    }

    private fun refreshBinding() {
        binding?.post(ValueChangeEvent.initial(this, "$", ""))
    }

    private fun mayAccessChanged(
        deviceProperties: Set<DeviceProperty>?,
        javaScriptFunction: JavaScriptFunction?
    ): Boolean {

        // deviceProperties == null
        // => this is a full recalculation
        if (deviceProperties == null) return true

        // if javaScriptFunction == null: a null visible property behaves like "visible = { true }" and therefore never changes
        if (javaScriptFunction == null) return false

        // A partial recalculation re-evaluates only elements whose isVisible function may read one
        // of the changed property variables.
        return javaScriptFunction.getSubsetOfVariablesUsedInFunction(deviceProperties.map { it.name }).isNotEmpty()
    }

    private fun storeVisibility(of: VisibleElement, variables: Map<String, Any?>, deviceIsPowered: Boolean) {
        visibilityByParameter[of] = computeVisibility(of, variables, deviceIsPowered)
    }

    private fun recalculate(changedDeviceProperties: Set<DeviceProperty>?) {
        val screens = uiModel.uiProfile.screens

        /**
         * All visible elements share the same variable map to reduce the number of calls to
         * [PropertyValueResolver.buildDefaultPropertyMap].
         */

        val elementsToProcess = screens.flatMap { it.sections }.flatMap { section ->

            val onScreen: List<VisibleElement> = listOf(section)
            val onSection = section.parameters

            (onScreen + onSection).filter {
                mayAccessChanged(
                    changedDeviceProperties,
                    it.isVisible
                )
            }
        }

        // The property map is built from every profile property, and only when at least one
        // element needs evaluating. The binding is refreshed in either case.
        if (elementsToProcess.isNotEmpty()) {
            val profile = uiModel.profile
            val inputProperties = profile
                .properties
                .toSet()

            val variables = javaScriptInputMapPreparation.buildDefaultPropertyMap(
                inputProperties,
                uiModel.configuration
            )

            val deviceIsPowered = uiModel.configuration.isReady

            elementsToProcess.forEach {
                storeVisibility(it, variables, deviceIsPowered)
            }
        }

        refreshBinding()
    }

    override fun isParameterVisible(parameter: DisplayParameter): Boolean {
        if (parameter == null) {
            return false
        }
        // Expert-mode parameters are shown only when expert mode is on or the parameter is in
        // expertModeParameters. This check runs before the cached visibility is consulted.
        if (parameter.expertMode && !expertModeEnabled && parameter !in expertModeParameters) {
            return false
        }
        // A parameter that has never been calculated counts as hidden.
        return visibilityByParameter[parameter] ?: false
    }

    override fun isSectionVisible(section: Section): Boolean {
        // check that at least one parameter is visible
        val show = section.parameters != null && section.parameters.any { isParameterVisible(it) }

        // if a parameter is visible, additionally check the section's own visibility flag
        return if (show) {
            // Sections need a visible parameter and a cached visibility of true. A section that
            // has never been calculated counts as hidden.
            visibilityByParameter[section] ?: false
        } else {
            false
        }
    }

    fun setBinding(binding: EventBus) {
        this.binding = binding
    }

    fun setExpertMode(expertModeEnabled: Boolean) {
        // Observers are notified only on an actual change.
        if (expertModeEnabled != this.expertModeEnabled) {
            this.expertModeEnabled = expertModeEnabled
            refreshBinding()
        }
    }

    fun setExpertModeParameters(value: Set<DisplayParameter>) {
        // Sets are compared by content, so assigning an equal set does not notify observers.
        if (expertModeParameters != value) {
            expertModeParameters = value
            refreshBinding()
        }
    }

    fun setUiModel(uiModel: ConfigurationUi) {
        this.uiModel = uiModel
    }

    fun recalculateAll() {
        recalculate(null)
    }

    fun onPropertiesChanged(changedDeviceProperties: Set<DeviceProperty>) {
        recalculate(changedDeviceProperties)
    }

    companion object {
        private val log = LogManager.TagLogger(VisibilityCalculator::class.java)
    }

}
