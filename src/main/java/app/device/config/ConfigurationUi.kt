package app.device.config

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter

/**
 * UI access to two configurations. configuration can be swapped by callers, but
 * editedConfiguration is read-only here and is replaced through applyConfiguration.
 */
interface ConfigurationUi {

    /**
     * Verify if a given parameter is visible in the UI.
     *
     * @param displayParameter the parameter to check
     * @return `true` if the parameter should be shown, otherwise `false`
     */
    fun isParameterVisible(displayParameter: DisplayParameter): Boolean

    /**
     * Returns the value of a parameter.
     *
     * @param displayParameter the parameter to request
     * @return the current parameter value
     */
    fun getParameterValue(displayParameter: DisplayParameter): Any?

    fun setVisibleParameters(visibleParameters: Set<DisplayParameter>)

    /**
     * Sets a parameter value.
     *
     * @param displayParameter the parameter to edit
     * @param newDisplayValue the new value of the parameter
     */
    fun setDisplayValue(displayParameter: DisplayParameter, newDisplayValue: Any)

    /**
     * Checks whether a parameter is "editable" in the UI.
     *
     * @param displayParameter the parameter to request,
     * @return `true` if the parameter can be edited.
     */
    fun isParameterEditable(displayParameter: DisplayParameter): Boolean

    /**
     * Requests the corresponding display value for a parameter.
     *
     * @param parameter the parameter to convert
     *
     * @return the display value of the parameter
     */
    fun getDisplayValue(parameter: DisplayParameter): Any?

    fun hasParameter(displayParameter: DisplayParameter): Boolean

    /**
     * Has the same DeviceProfile type as DeviceConfiguration.profile.
     */
    val profile: DeviceProfile

    /**
     * Groups the header texts into one Headers value (see the data class at the end).
     */
    val headers: Headers

    /**
     * The device configuration
     */
    var configuration: DeviceConfiguration

    /**
     * Gives a HealthStatus for each screen, section and parameter; see DisplayLabels.
     */
    val labels: DisplayLabels

    /**
     * uiProfile can be reassigned, while visibility is read-only here.
     */
    var uiProfile: UiProfile
    val visibility:DisplayVisibility

    /**
     * The device configuration that is adapted by the user
     */
    val editedConfiguration: DeviceConfiguration

    /**
     * Flag to control whether the expert mode is toggled.
     */
    var isExpertMode: Boolean

    /**
     * Because outputProperties is a Set, a property name listed twice counts once.
     */
    fun runScript(javaScriptFunction: JavaScriptFunction, outputProperties: Set<String>)

    /**
     * Checks whether a profile property is visible.
     *
     * @param p the property to check
     */
    fun isPropertyVisible(p: DeviceProperty): Boolean

    /**
     * Triggers a refresh event on the configuration.
     */
    fun refresh()

    /**
     * Overwrites the `editedConfiguration` by the target configuration.
     *
     * @param newConfiguration the configuration that is used as new [editedConfiguration]
     * @param initialFilter the initial property filter
     * @param editedFilter the property filter of the edited configuration
     */
    fun applyConfiguration(newConfiguration: DeviceConfiguration, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter)

    /**
     * Takes the configuration and the edited configuration as separate arguments. Passing the same
     * instance for both would make every edit show in configuration as well; copy() gives an
     * independent instance. Without an edited configuration a copy of config is edited; without a
     * UI profile the device profile's own is used.
     */
    fun initialize(config: DeviceConfiguration, editedConfig: DeviceConfiguration?, customUiProfile: UiProfile?)

    var currentScreen: Screen

    /**
     * Whether a screen is enabled and whether it is locked are separate queries, answered by two
     * different methods.
     */
    fun isScreenEnabled(screen: Screen): Boolean

    fun isScreenLocked(screen: Screen): Boolean

    fun getScreenTitle(screen: Screen): String?

    /**
     * As a data class, two Headers with equal strings compare equal and share a hashCode.
     */
    data class Headers(val screenTitle: String, val installationLocation: String, val serialNumber: String, val debugInfo: String)
}
