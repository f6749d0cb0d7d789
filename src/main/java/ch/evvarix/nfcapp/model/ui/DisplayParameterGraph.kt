package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import app.device.config.DeviceConfiguration
import app.release.ReleaseCodeRegistry

/**
 * Builds a connection graph between [DisplayParameter]s based on the [DeviceProperty]s they share.
 *
 * - Connection groups are either taken from the configured display parameter groups (manual analysis) or determined
 *   automatically: parameters that share at least one [DeviceProperty] end up in the same group.
 * - The device properties enforced to be equal between source and target are either taken from the configured
 *   `devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget` (manual analysis) or determined automatically from the
 *   read-only [DeviceProperty]s used by the considered parameters.
 */
class DisplayParameterGraph(
    private val uiProfile: UiProfile,
    val configuration: DeviceConfiguration,
    releaseCodeRegistry: ReleaseCodeRegistry,
) {
    private val deviceProfile: DeviceProfile = configuration.profile

    enum class AnalysisMode { AUTOMATICALLY, MANUAL }

    private val groupAnalysisMode: AnalysisMode = // If the value is not set, then perform an automatic analysis
        if (uiProfile.simpleCommissioningWorkflowConfiguration?.displayParameterGroups != null) AnalysisMode.MANUAL else AnalysisMode.AUTOMATICALLY

    private val readOnlyDeviceParametersAnalysisMode: AnalysisMode = // If the value is not set, then perform an automatic analysis
        if (uiProfile.simpleCommissioningWorkflowConfiguration?.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget != null) AnalysisMode.MANUAL else AnalysisMode.AUTOMATICALLY

    private val parameterToDeviceProperties = HashMap<DisplayParameter, Set<DeviceProperty>>()

    private val devicePropertyToParameters = HashMap<DeviceProperty, HashSet<DisplayParameter>>()

    private val excludedParameters = uiProfile.simpleCommissioningWorkflowConfiguration?.excludeDisplayParameters

    private fun addParameterForProperty(displayParameter: DisplayParameter, deviceProperty: DeviceProperty) {
        devicePropertyToParameters.getOrPut(deviceProperty, { hashSetOf() }).add(displayParameter)
    }

    private var connectionGroups = setOf<Set<DisplayParameter>>()

    private fun mergeConnectedGroups(groupAnalysisMode:AnalysisMode, readOnlyDeviceParametersAnalysisMode: AnalysisMode) {
        val currentConnectionGroups: MutableSet<MutableSet<DisplayParameter>> = mutableSetOf()
        devicePropertyToParameters.forEach { (deviceProperty, parameterSet) ->
            if (deviceProperty.isReadOnly && readOnlyDeviceParametersAnalysisMode == AnalysisMode.AUTOMATICALLY){
                enforcedEqualProperties.add(deviceProperty)
            }
            // Read-only properties are collected before this early return, so automatic enforced
            // properties still work alongside manual groups.
            if (groupAnalysisMode == AnalysisMode.MANUAL) return@forEach // We use the manually set groups
            // Every existing group sharing a parameter with this property is absorbed, so the
            // groups stay disjoint. For example, A→{p1,p2}, B→{p3} and C→{p2,p3} end as the single
            // group {p1,p2,p3}.
            val connectedGroups = currentConnectionGroups.filter { group ->
                parameterSet.intersect(group).isNotEmpty()
            }
            connectedGroups.forEach { existingGroup ->
                parameterSet.addAll(existingGroup)
                currentConnectionGroups.remove(existingGroup)
            }
            // The set is added only once it is complete, because mutating a set already held in a
            // hash set would break later removal.
            currentConnectionGroups.add(parameterSet)
        }
        // In manual mode the groups loaded from the profile must not be overwritten.
        if(groupAnalysisMode == AnalysisMode.AUTOMATICALLY) {
            connectionGroups = currentConnectionGroups.map { it.toSet() }.toSet()
        }
    }

    /**
     * Keys are exactly the collected parameters, so group members outside that set, for example in
     * manual groups, get no entry.
     */
    lateinit var displayParameterConnections: Map<DisplayParameter, MutableSet<DisplayParameter>>
        private set

    /**
     * Buffers connections between [DisplayParameter] based on the previously established [connectionGroups]
     */
    private fun buildConnections() {
        // Add all parameters, connected or not
        displayParameterConnections = parameterToDeviceProperties.keys.associateWith { HashSet<DisplayParameter>() }

        // Add connections based on group membership
        connectionGroups.forEach { group ->
            group.forEach { parameter ->
                displayParameterConnections[parameter]?.addAll(group.filter { it != parameter })
            }
        }
    }

    /**
     * Uses the display parameter groups configured in the [uiProfile] as [connectionGroups]
     * Should not be used if [groupAnalysisMode] == [AnalysisMode.AUTOMATICALLY]
     */
    private fun loadDisplayParameterGroups() {
        connectionGroups = uiProfile.simpleCommissioningWorkflowConfiguration?.displayParameterGroups?.map { it.toSet() }?.toSet() ?: emptySet()
    }

    /**
     * Resolves the configured `devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget` into [enforcedEqualProperties]
     * Should not be used if [readOnlyDeviceParametersAnalysisMode] == [AnalysisMode.AUTOMATICALLY]
     */
    private fun loadEnforcedProperties() {
        // Names with no matching property are dropped.
        val enforcedProperties = uiProfile.simpleCommissioningWorkflowConfiguration?.devicePropertiesEnforcedToBeEqualBetweenSourceAndTarget?.mapNotNull { deviceProfile.getPropertyByName(it) }?.toHashSet()
        enforcedEqualProperties = enforcedProperties ?: HashSet()
    }

    /**
     * Determines the properties necessary to determine the state of this [DisplayParameter]
     */
    private fun getUsedDeviceProperties(displayParameter: DisplayParameter): Set<DeviceProperty> {
        // These types hold no state, yet the section visibility properties added by the caller can
        // still connect them.
        if (displayParameter.displayType == DisplayParameter.DisplayType.BUTTON || displayParameter.displayType == DisplayParameter.DisplayType.TEXT || displayParameter.displayType == DisplayParameter.DisplayType.WARNING)
            return emptySet()

        // Without explicit inputs, the property named like the parameter is used; if there is
        // none, only the visibility properties remain.
        val inputProperties = if (displayParameter.inputDeviceProperties.isEmpty()) {
            setOfNotNull(deviceProfile.getPropertyByName(displayParameter.name))
        }
        else {
            displayParameter.inputDeviceProperties.toSet()
        }
        return inputProperties + getPropertiesUsedBy(displayParameter.isVisible)
    }

    private fun getSectionProperties(section: Section) = getPropertiesUsedBy(section.isVisible)

    private fun collectParameterConnections() {
        uiProfile.screens.forEach { screen ->
            screen.sections.forEach { section ->
                val sectionProperties = getSectionProperties(section)
                section.parameters
                    .filter { editablePredicate(it) }
                    .filterNot { excludedParameters?.contains(it) == true }
                    .forEach { displayParameter ->
                        val displayParameterProperties = getUsedDeviceProperties(displayParameter)
                        val usedProperties = displayParameterProperties + sectionProperties
                        // A parameter shown in several sections gets the union of all their
                        // properties.
                        parameterToDeviceProperties.merge(displayParameter, usedProperties) { a, b -> a + b }
                    }
            }
        }
    }

    private fun indexParametersByProperty() {
        parameterToDeviceProperties.forEach { (displayParameter, properties) ->
            properties.forEach { property -> addParameterForProperty(displayParameter, property) }
        }
    }

    private fun getPropertiesUsedBy(javaScriptFunction: JavaScriptFunction?): Set<DeviceProperty> {
        if (javaScriptFunction == null) return emptySet()

        return javaScriptFunction.determineUsedVariables()
            .mapNotNull { deviceProfile.getPropertyByName(it) }
            .toSet()
    }

    /**
     * Resettable parameters count as editable whatever their editability or release state.
     */
    private val editablePredicate = { parameter: DisplayParameter ->
        (parameter.editable == DisplayParameter.Editability.YES) ||
            (parameter.editable == DisplayParameter.Editability.WITH_RELEASE_CODE && releaseCodeRegistry.isReleased(configuration)) ||
            parameter.isResettable
    }

    // Device properties that are enforced to be equal between source and target
    var enforcedEqualProperties: MutableSet<DeviceProperty> = HashSet()
        private set

    /**
     * Declared after editablePredicate and enforcedEqualProperties because initializers run in
     * declaration order; moved higher, it would use them before they are set, and the HashSet
     * initializer would wipe the loaded properties.
     */
    init {
        collectParameterConnections()

        if (groupAnalysisMode == AnalysisMode.MANUAL) {
            loadDisplayParameterGroups()
        }

        if (readOnlyDeviceParametersAnalysisMode == AnalysisMode.MANUAL) {
            loadEnforcedProperties()
        }

        // The property index is needed by both automatic analyses, even when only one of them is
        // automatic.
        if (groupAnalysisMode == AnalysisMode.AUTOMATICALLY || readOnlyDeviceParametersAnalysisMode == AnalysisMode.AUTOMATICALLY) { // We need this to either find groups or read-only parameters
            indexParametersByProperty()
            mergeConnectedGroups(groupAnalysisMode, readOnlyDeviceParametersAnalysisMode)
        }
        buildConnections()
    }
}
