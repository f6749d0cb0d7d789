package app.device.config

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section

/**
 * Visibility of UI elements.
 */
interface DisplayVisibility {

    /**
     * Verify if a given parameter is visible in the UI.
     *
     * @param parameter the parameter to check
     * @return true if the parameter should be shown, otherwise false
     */
    fun isParameterVisible(parameter: DisplayParameter): Boolean

    /**
     * Verify if a given section is visible in the UI.
     *
     * @param section the section to check
     * @return `true` if the section should be visible, otherwise `false`
     */
    fun isSectionVisible(section: Section): Boolean
}
