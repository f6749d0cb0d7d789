package app.device.config

import health.HealthStatus

import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Section

/**
 * Access to labels that provide visual feedback for UI elements.
 */
interface DisplayLabels {

    /**
     * Each lookup gives null where no status is known (no health status script, or none evaluated yet).
     */
    fun getScreenLabel(screen: Screen): HealthStatus?
    fun getSectionLabel(section: Section): HealthStatus?
    fun getParameterLabel(parameter: DisplayParameter): HealthStatus?

    val defaultLabel: HealthStatus?

}
