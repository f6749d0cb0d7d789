package ch.ergon.android.util

import androidx.preference.PreferenceManager
import app.context.AppContextProvider

/**
 * Whether the app runs in demo mode, read from the setting ApplicationPreferences keeps it in.
 */
object DemoMode {

    @JvmStatic
    fun isActive(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(AppContextProvider.context)
            .getBoolean("ch.evvarix.nfcapp.demo_mode", false)
}
