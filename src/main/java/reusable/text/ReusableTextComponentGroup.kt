/*
 * Stores snapshots of related parameter values, one per root value, and keeps at most the five
 * most recently used root values. Both update and touch move a key to the end of the map's order,
 * and evictOldest removes keys from the front.
 */
package reusable.text

import app.device.config.ConfigurationUi
import ch.evvarix.nfcapp.model.ui.DisplayParameter

data class ReusableTextComponentGroup(
    val lastValues: MutableMap<String, ReusableTextComponentGroupParameterValues> = mutableMapOf()
) {

    @Suppress("MagicNumber")
    private fun evictOldest() {
        // Relies on the map keeping insertion order. With keys a to f, a is removed and b to f
        // remain.
        while (lastValues.size > 5) {
            lastValues.remove(lastValues.keys.first())
        }
    }

    fun update(rootValue: String, parameters: List<DisplayParameter>, model: ConfigurationUi) {
        if (rootValue.isNotBlank()) {
            val parameterValues = ReusableTextComponentGroupParameterValues(parameters, model)
            // Removing the key first moves a re-saved root value to the end instead of leaving it
            // in its old position.
            lastValues.remove(rootValue)
            lastValues[rootValue] = parameterValues
            evictOldest()
        }
    }

    // Re-inserts the entry so it becomes the most recently used one.
    fun touch(rootValue: String) {
        if (rootValue.isNotBlank()) {
            val value = lastValues.remove(rootValue) ?: return
            lastValues[rootValue] = value
        }
    }

}
