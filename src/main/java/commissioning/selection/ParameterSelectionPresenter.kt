/*
 * Keeps an on/off selection for each display parameter of the simple commissioning screen and
 * mirrors it onto the parameter and section check boxes that the screen registers through the
 * callbacks. Setting a parameter also sets its direct dependents from the graph to the same value.
 * It then recomputes every registered section box and passes the current UI state back to the
 * screen. A check box is updated only after it has been registered. The parameters that are both
 * selected and visible produce the set of device properties to write.
 */
package commissioning.selection

import androidx.appcompat.widget.AppCompatCheckBox
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.ui.activities.SectionCheckBoxCallback
import ch.evvarix.nfcapp.ui.activities.simplecommissioning.SimpleCommissioningActivity
import ch.ergon.android.util.LogManager
import org.hibernate.validator.internal.util.Contracts

class ParameterSelectionPresenter(
    val activity: SimpleCommissioningActivity,
    private val dependencyGraph: Map<DisplayParameter, Set<DisplayParameter>>
) : SectionCheckBoxCallback {

    /**
     * Only graph keys start out tracked, all unselected. A dependent that is not a key is added
     * the first time applySelectionState sets it.
     */
    private val selectionState = dependencyGraph.keys.associateWith { false }.toMutableMap()
    /**
     * Several boxes can be registered for one parameter, and all of them are set together.
     */
    private val checkBoxesByParameter = HashMap<DisplayParameter, MutableList<AppCompatCheckBox>>()
    private val checkBoxesBySection = HashMap<Section, AppCompatCheckBox>()


    private fun updateSelection(displayParameter: DisplayParameter, selected: Boolean) {
        // The assertion rejects an untracked parameter before any state or box is changed.
        Contracts.assertNotNull(selectionState[displayParameter])
        applySelectionState(displayParameter, selected)
        propagateToDependents(displayParameter, selected)
    }

    // A parameter counts as visible if it is shown and belongs to a shown section that has a check box.
    private fun isParameterVisible(it: DisplayParameter): Boolean {
        if (!activity.configurationUi.configurationEditor.visibility.isParameterVisible(it)) return false
        // Only sections with a registered check box are searched, so a parameter whose section has
        // no box does not count as visible here.
        return checkBoxesBySection.keys.any { section ->
            section.parameters.contains(it) && activity.configurationUi.configurationEditor.visibility.isSectionVisible(section)
        }
    }

    private fun propagateToDependents(displayParameter: DisplayParameter, selected: Boolean) {
        // Only direct dependents are set. With A→{B} and B→{C}, selecting A selects B but leaves C
        // unchanged.
        val dependents = dependencyGraph[displayParameter]
        dependents?.forEach { dependent ->
            applySelectionState(dependent, selected)
        }
        val statePrefix = if (selected) "Selected" else "Deselected"
        // The log line is written only when the parameter has at least one dependent.
        if(dependents?.isNotEmpty() == true)LOG.info("$statePrefix ${displayParameter.name} and dependent DisplayParameters: ${dependents.joinToString(", ") { it.name }}")
    }

    private fun applySelectionState(displayParameter: DisplayParameter, selected: Boolean) {
        selectionState[displayParameter] = selected
        checkBoxesByParameter[displayParameter]?.forEach { it.isChecked = selected }
    }

    private fun updateSectionCheckBoxes() {
        checkBoxesBySection.forEach { (section, checkBox) ->
            checkBox.isChecked = isSectionSelected(section)
        }
    }

    /**
     * Parameters that cannot be selected (read-only, excluded, or locked by a release code: not in
     * the selection state) and hidden parameters are ignored. A section with none left counts as
     * selected, because all() on an empty list is true.
     */
    override fun isSectionSelected(section: Section): Boolean {
        val parameters = section.parameters.filter { selectionState.containsKey(it) && activity.configurationUi.configurationEditor.visibility.isParameterVisible(it) }
        val debugString = parameters.joinToString(", ") {
            val checked = if (isParameterSelected(it)) "selected" else "not selected"
            "${it.name} is  $checked"
        }
        // If P1 is selected and P2 is not, the result is false. If the filter leaves no
        // parameters, the result is true.
        val isSelected = parameters.all {
            isParameterSelected(it)
        }
            LOG.debug(
                "Section ${section.title} is ${
                    if (isSelected) "selected" else "not selected"
                }, Parameters: ($debugString)"
            )
        return isSelected
    }

    override fun isParameterSelected(displayParameter: DisplayParameter): Boolean {
        // The assertion fails with a message for an untracked parameter, so the !! below only runs
        // for tracked ones.
        Contracts.assertNotNull(selectionState[displayParameter], "DisplayParameter ${displayParameter.name} not in selection State. ")
        return selectionState[displayParameter]!!
    }

    override fun onSectionCheckboxChanged(section: Section, checkBox: AppCompatCheckBox) {
        // Each section keeps one box, and a later registration replaces the earlier one.
        checkBoxesBySection[section] = checkBox
    }

    override fun onParameterCheckboxChanged(displayParameter: DisplayParameter, checkBox: AppCompatCheckBox) {
        // Registrations append to the parameter's list, and only clearCheckBoxes empties it.
        checkBoxesByParameter.getOrPut(displayParameter) { mutableListOf() }.add(checkBox)
    }

    /**
     * Skips parameters that cannot be selected and hidden ones, matching isSectionSelected. Section boxes are
     * refreshed only after every parameter is set, then the screen model is notified.
     */
    override fun setSectionSelected(section: Section, selected: Boolean) {
        section.parameters
            .filter { selectionState.containsKey(it) && activity.configurationUi.configurationEditor.visibility.isParameterVisible(it) }
            .forEach { displayParameter ->
                checkBoxesByParameter[displayParameter]?.forEach { it.isChecked = selected }
                // Dependents can lie outside this section or be hidden, and they are still
                // changed.
                updateSelection(displayParameter, selected)
            }
        updateSectionCheckBoxes()
        // The unchanged UI state is passed back so the screen applies it again with the new
        // selection.
        activity.configurationUi.setUiState(activity.configurationUi.uiState)
    }

    override fun setParameterSelected(displayParameter: DisplayParameter, selected: Boolean) {
        updateSelection(displayParameter, selected)
        updateSectionCheckBoxes()
        activity.configurationUi.setUiState(activity.configurationUi.uiState)
    }
    /**
     * Every tracked parameter is reset without following dependencies and without passing the UI
     * state back, unlike the setters.
     */
    fun clearSelection() {
        selectionState.keys.forEach { displayParameter ->
            selectionState[displayParameter] = false
            checkBoxesByParameter[displayParameter]?.forEach { it.isChecked = false }
        }
        updateSectionCheckBoxes()
    }

    fun getWrittenDeviceProperties(): Set<DeviceProperty> {
        // Visibility here also requires a registered section box, which is stricter than the
        // filters in the section methods.
        val visibleDisplayParameters = selectionState
            .filterValues { it }
            .keys
            .filter { isParameterVisible(it) }
        val writtenProperties = visibleDisplayParameters
            .flatMap { it.outputDeviceProperties }
            .toSet()
        LOG.info("DisplayParameters selected and visible: ${visibleDisplayParameters.joinToString(", ") { it.name }}} \nDeviceProperties written: ${writtenProperties.joinToString(", ") { it.fullName }}"
        )
        return writtenProperties
    }

    fun clearCheckBoxes() {
        // Only parameter boxes are dropped. Section boxes and the selection stay, so only boxes
        // registered afterwards get updated.
        checkBoxesByParameter.clear()
    }

    /**
     * Whether the parameter is selected; parameters that cannot be selected are not.
     */
    fun isSelected(displayParameter: DisplayParameter): Boolean = selectionState[displayParameter] == true

    fun hasSelection(): Boolean {
        // This is true when at least one selected parameter passes isParameterVisible, and false
        // when nothing is selected.
        return selectionState.any { it.value && isParameterVisible(it.key) }
    }

    companion object {
        private val LOG = LogManager.TagLogger(ParameterSelectionPresenter::class.java)
    }
}
