/*
 * Builds the title, text and button label of the four version-check dialogs from string resources
 * in context. The supported and check-failed texts take appVersion as a format argument, while the
 * outdated and deprecated texts take none. Only the outdated dialog uses the close-app button
 * label; the other three share the OK label.
 */
package versioncheck

import android.content.Context
import ch.evvarix.nfcapp.R

interface VersionCheckDialogs {

    val context: Context;
    /**
     * A fixed string unless an implementer overrides the getter; it is the version the supported
     * and check-failed texts display.
     */
    val appVersion: String
        get() = "5.8.18-0-g89cdb0d4b";
    val installedVersion: String;

    fun buildAppSupportedDialog(): DialogConfiguration {
        val title =
            context.getString(R.string.message_app_is_supported_title)
        val text = context.getString(
            R.string.message_app_is_supported_text,
            appVersion
        )
        val buttonText =
            context.getString(R.string.version_check_dialog_ok_button_text)
        return DialogConfiguration(title, text, buttonText)
    }

    /**
     * Unlike the other three dialogs, this one's button text comes from the close-app resource.
     */
    fun buildAppOutdatedDialog(): DialogConfiguration {
        val title =
            context.getString(R.string.error_app_is_outdated_title)
        val text = context.getString(R.string.error_app_is_outdated_text)
        val buttonText = context.getString(
            R.string.error_app_is_outdated_close_app_button_text
        )
        return DialogConfiguration(title, text, buttonText)
    }

    fun buildCheckFailedDialog(): DialogConfiguration {
        val title =
            context.getString(R.string.warning_app_check_failed_title)
        val text = context.getString(
            R.string.warning_app_check_failed_text,
            appVersion
        )
        val buttonText =
            context.getString(R.string.version_check_dialog_ok_button_text)
        return DialogConfiguration(title, text, buttonText)
    }

    fun buildDeprecatedDialog(): DialogConfiguration {
        val title =
            context.getString(R.string.warning_app_is_deprecated_title)
        val text = context.getString(R.string.warning_app_is_deprecated_text)
        val buttonText =
            context.getString(R.string.version_check_dialog_ok_button_text)
        return DialogConfiguration(title, text, buttonText)
    }

}
