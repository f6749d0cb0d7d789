package ch.evvarix.nfcapp.ui.activities

import androidx.appcompat.widget.AppCompatCheckBox
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section

/**
 * Callback for handling selections in the form of checkboxes.
 */
interface SectionCheckBoxCallback {

    /**
     * Selection state of a given section.
     */
    fun isSectionSelected(section: Section): Boolean

    /**
     * Selection state of a given parameter.
     */
    fun isParameterSelected(displayParameter: DisplayParameter): Boolean

    /**
     * Callback for notifying a selection state change, in a given section.
     */
    fun onSectionCheckboxChanged(section: Section, checkBox: AppCompatCheckBox)

    /**
     * Callback for notifying a selection state change, in a given parameter.
     */
    fun onParameterCheckboxChanged(displayParameter: DisplayParameter, checkBox: AppCompatCheckBox)

    /**
     * Sets the given section as selected (TRUE) or unselected (FALSE) state.
     */
    fun setSectionSelected(section: Section, selected: Boolean)

    /**
     * Sets the given parameter as selected (TRUE) or unselected (FALSE) state.
     */
    fun setParameterSelected(displayParameter: DisplayParameter, selected: Boolean)

}
