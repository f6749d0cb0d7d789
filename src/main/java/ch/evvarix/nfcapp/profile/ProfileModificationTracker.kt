/*
 * Remembers in SharedPreferences, per profile name, the modification time an external profile file
 * had when it was last marked unchanged, so callers can tell whether it was edited since. Times
 * are read through SafTools from the profile directory under the configured folder URI, and any
 * lookup that fails counts as time 0. isUnchanged and markUnchanged first compare the stored app
 * version, and after a version change they wipe every stored entry so all profiles count as
 * changed again.
 */
package ch.evvarix.nfcapp.profile

import android.content.SharedPreferences
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.saf.SafTools
import androidx.documentfile.provider.DocumentFile

class ProfileModificationTracker(private val sharedPreferences: SharedPreferences, private val appVersionName: String,
                                 private val safTools: SafTools, private val settings: ProfileSettings) {

    companion object {
        private val LOG = TagLogger(ProfileModificationTracker::class.java)
        private const val APP_VERSION_NAME_KEY = "APP_VERSION_NAME"
    }

    // Drops all stored modification times when the app version differs from the stored one.
    private fun updateStoredAppVersion() {
        // A missing key gives null, which never equals the version name, so the first run also
        // clears the preferences and stores the version.
        val sharedVersion = sharedPreferences.getString(APP_VERSION_NAME_KEY, null)
        if (sharedVersion != appVersionName) {
            // In one edit, clear() takes effect before the put regardless of call order, so only
            // the new version key survives; apply writes asynchronously.
            sharedPreferences
                    .edit().clear()
                    .putString(APP_VERSION_NAME_KEY, appVersionName)
                    .apply()
        }
    }


    private fun resolveExternalDirectory(): DocumentFile? {
        val folderUri = settings.profileFolderUri
        return folderUri?.let {
            try {
                val baseTree = safTools.rootEntry(it)
                safTools.findFile(baseTree, settings.profileDirectoryName)
            } catch (e: Exception) {
                LOG.exception(e, "failure finding path for external profile directory: ${settings.profileDirectoryName}")
                null
            }
        }
    }

    /**
     * Returns 0 when no folder URI is set, the directory is missing, a lookup throws, or the
     * lookup yields null.
     */
    private fun getLastModified(profileName: String): Long {
        return resolveExternalDirectory()?.let { baseDirectory ->
            try {
                safTools.lastModified(baseDirectory, profileName)
            } catch (e: Exception) {
                LOG.exception(e, "failure determining lastModified of profile $profileName")
                null
            }
        } ?: 0L
    }

    fun isUnchanged(profileName: String): Boolean {
        updateStoredAppVersion()
        // With no stored entry the default -1 is compared, so a never-marked profile counts as
        // changed; an unreadable file reads 0 and matches an entry stored as 0, for example one
        // marked while no folder was set.
        return sharedPreferences.getLong(profileName, -1) == getLastModified(profileName)
    }

    fun markUnchanged(profileName: String) {
        updateStoredAppVersion()
        // Stores the current time, or 0 if it cannot be read, so isUnchanged returns true until
        // the file's time changes or the app version differs.
        sharedPreferences
                .edit()
                .putLong(profileName, getLastModified(profileName))
                .apply()
    }

    // A stored value of -1 never matches a modification time, so the profile counts as changed.
    fun markChanged(profileName: String) {
        sharedPreferences
                .edit()
                .putLong(profileName, -1)
                .apply()
    }

}
