package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import ch.evvarix.nfcapp.R

/**
 * Resolves the ICP number text that belongs to the app flavor.
 */
class AppNameResolver(private val context: Context, private val appFlavor: String) {

    /**
     * Without an explicit flavor, "evvarixAssistant" is used.
     */
    constructor(context: Context) : this(context, "evvarixAssistant")

    fun getAppName(): String? {
        // Find which resource ID corresponds to the current flavor (null if none)
        val resId = resourceIdFor(appFlavor)

        // Then resolve the actual string
        return resId?.let { id ->
            val raw = context.getString(id)
            // An empty resource string is reported as null, the same as an unknown flavor.
            if (raw.isNullOrEmpty()) null else raw
        }
    }

    private companion object {
        /**
         * Only these two flavors map to a resource. Any other flavor makes getAppName return null
         * without reading resources.
         */
        fun resourceIdFor(appFlavor: String): Int? =
            when (appFlavor) {
                "evvarixAssistant" -> R.string.icp_number_value_assistant_app
                "zoneEase" -> R.string.icp_number_value_zoneease_app
                else -> null
            }
    }
}
