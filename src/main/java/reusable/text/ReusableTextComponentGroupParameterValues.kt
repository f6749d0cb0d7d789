/*
 * Holds the display values of a set of parameters as strings keyed by parameter name, and writes
 * them back into a model later. This map is the only field and the only stored property.
 */
package reusable.text

import app.device.config.ConfigurationUi
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import com.fasterxml.jackson.annotation.JsonProperty

data class ReusableTextComponentGroupParameterValues(
    @field:JsonProperty val displayParameterValues: Map<String, String>
) {
    /**
     * A null display value is stored as an empty string.
     */
    constructor(parameters: List<DisplayParameter>, model: ConfigurationUi) : this(
        parameters.associate { it.name to (model.getDisplayValue(it)?.toString() ?: "") }
    )

    fun applyValues(model: ConfigurationUi) {
        for ((parameterName, parameterValue) in displayParameterValues) {
            // Names that the current profile no longer defines are skipped.
            model.uiProfile.getParameter(parameterName)?.let { displayParameter ->
                model.setDisplayValue(displayParameter, parameterValue)
            }
        }
    }

}
