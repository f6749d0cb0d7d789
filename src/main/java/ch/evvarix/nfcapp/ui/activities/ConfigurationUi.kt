/*
 * Declares what a configuration screen offers its activity: binding to an event bus, per-state
 * definitions from a factory, loading a configuration together with its edited copy, reading and
 * writing single display parameters, and the confirm, cancel, save and discard actions. The import
 * aliases rename app.device.config.ConfigurationUi to ConfigurationEditor and eventbus.EventBus to
 * ConfigurationBinding, so those names do not clash with this interface.
 */
package ch.evvarix.nfcapp.ui.activities

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import app.device.config.ConfigurationUi as ConfigurationEditor
import app.device.config.DeviceConfiguration
import eventbus.EventBus as ConfigurationBinding

interface ConfigurationUi {

    fun bindView(binding: ConfigurationBinding)

    /**
     * The factory's result is nullable, so implementations must handle a state that has no
     * definition.
     */
    fun setStateFactory(factory: (ActivityState) -> ConfigurationUiImpl.StateDefinition?)

    fun setUiProfile(uiProfile: UiProfile)

    fun setUiState(state: ActivityState)

    fun refreshUi()
    /**
     * Re-applies the shown state's definition (its buttons' visibility and enablement) without
     * rebuilding the views, so it may run while the configuration's events are dispatched.
     */
    fun refresh()

    val uiState: ActivityState

    val uiProfile: UiProfile?

    fun getDisplayText(displayParameter: DisplayParameter): String

    /**
     * Only the base configuration is required; the edited copy and the custom profile may be null.
     */
    fun loadConfigurations(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?, customUiProfile: UiProfile?)

    /**
     * Both the set and its elements may be null.
     */
    fun setVisibleParameters(displayParameters: Set<DisplayParameter?>?)

    fun bindState(state: ActivityState, definition: ConfigurationUiImpl.StateDefinition)

    fun showNotification(notificationBarMessage: Int)

    fun dismissNotification()

    fun closeUi()

    fun hasChanges(): Boolean

    fun setSelectionHelper(selectionHelper: SectionCheckBoxCallback?)

    fun isValid(): Boolean

    fun setParameterValue(displayParameter: DisplayParameter, newDisplayValue: Any?)

    /**
     * Declared non-null, while setParameterValue accepts null.
     */
    fun getParameterValue(parameter: DisplayParameter): Any

    /** A disabled UI shows every parameter read-only. */
    fun setEnabled(enabled: Boolean)

    fun getParameterLabel(displayParameter: DisplayParameter): String

    fun isEditable(): Boolean

    fun onConfirm()

    fun onCancel()

    fun onSaveRequested()

    /**
     * May return null, while editedConfiguration below is non-null; ConfigurationResultHandler
     * reads editedConfiguration.profile.properties directly.
     */
    fun getConfiguration(): DeviceConfiguration?

    val editedConfiguration: DeviceConfiguration

    fun setExpertMode(expertModeEnabled: Boolean)

    fun resetUi()

    fun onDiscardRequested()

    fun showMessage(messageId: Int)

    fun applyConfiguration(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?)

    fun clearUi()

    /**
     * ConfigurationResultHandler passes ALL_PROPERTIES as the initial filter and a membership test
     * as the edited filter.
     */
    fun showFilteredConfiguration(newConfiguration: DeviceConfiguration, initialFilter: DevicePropertyFilter, editedFilter: DevicePropertyFilter)

    fun getNotificationMessageId(): Int

    /**
     * ConfigurationResultHandler asks this editor, through isPropertyVisible, which properties to
     * keep.
     */
    val configurationEditor: ConfigurationEditor


    fun setConfigurations(configuration: DeviceConfiguration, editedConfiguration: DeviceConfiguration?)


}
