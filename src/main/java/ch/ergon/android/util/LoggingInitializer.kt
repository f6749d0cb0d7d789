/*
 * Applies the app's logging preferences through LoggingConfigurator and installs a LogOpener that
 * shows log screens. initialize applies the settings once without reloading logback, re-applies
 * them with a reload on every settings change, and then sets the opener. File logging needs both
 * its preference and full debug access, while logcat follows its preference alone.
 */
package ch.ergon.android.util

import android.content.Context
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.activities.ShowLogActivity
import ch.ergon.android.util.LogManager.LogOpener
import app.core.DebugPermissionChecker

class LoggingInitializer(context: Context,
                         applicationPreferences: ApplicationPreferences,
                         debugPermissionChecker: DebugPermissionChecker) : LoggingConfigurator(context) {
    private val applicationPreferences: ApplicationPreferences
    private val context: Context
    private val debugPermissionChecker: DebugPermissionChecker
    fun initialize() {
        // No reload at startup.
        applyLogging(false)
        // A settings change with unchanged values does nothing, because both setters compare
        // against the stored flags.
        applicationPreferences.addSettingsListener { applyLogging(true) }
        LogManager.instance.setLogOpener(createLogOpener(context, applicationPreferences))
    }

    private fun createLogOpener(context: Context, applicationPreferences: ApplicationPreferences): LogOpener {
        return ShowLogOpener(context, applicationPreferences)
    }

    private fun applyLogging(reinitializeLoggingFramework: Boolean) {
        // For example, the preference is on but hasFullAccess is false: file logging stays off and
        // the root level is OFF.
        val fileLoggingEnabled =
            applicationPreferences.isFileLoggingEnabled && debugPermissionChecker.hasFullAccess(context)
        // Logcat is set first, so the "Disabled logging to file" message can still reach logcat
        // when it is enabled.
        setLogCatLogging(applicationPreferences.isLogcatDebugLoggingEnabled)
        setFileLogging(fileLoggingEnabled, reinitializeLoggingFramework)
    }

    private class ShowLogOpener(private val context: Context, private val preferences: ApplicationPreferences) :
        LogOpener {
        /**
         * Runs after TagLogger.warnAndFlush.
         */
        override fun open() {
            ShowLogActivity.showErrorLogIfEnabled(context, preferences)
        }

        /**
         * Runs after reportError or reportException.
         */
        override fun close() {
            ShowLogActivity.showProfileErrorLogIfEnabled(context, preferences)
        }
    }

    /**
     * The fields are assigned here, so they are set before initialize can be called.
     */
    init {
        this.context = context
        this.applicationPreferences = applicationPreferences
        this.debugPermissionChecker = debugPermissionChecker
    }
}
