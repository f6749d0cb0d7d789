/*
 * While any debug flag is on, makes sure the app holds persisted read and write access to the
 * directory URI stored in preferences. After registerCallbacks receives the Application, every
 * activity resume except the permission-request screen checks hasFullAccess and launches that
 * screen when access is missing. Full access needs a persisted grant matching the stored URI and
 * an existing document tree at it.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.UriPermission
import android.net.Uri
import android.os.Bundle
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.ui.activities.RequestDebugPermissionsActivity
import ch.ergon.android.util.LogManager
import androidx.documentfile.provider.DocumentFile

class DebugPermissionChecker(var prefs: ApplicationPreferences) {

    fun requestDebugPermissions(context: Context) {
        if (!hasFullAccess(context)) {
            RequestDebugPermissionsActivity.launch(context)
        }
    }

    /**
     * Returns false when no URI is stored. Otherwise both conditions must hold, so a read-only
     * grant or a deleted directory both give false.
     */
    fun hasFullAccess(context: Context): Boolean {
        val directoryUri = prefs.directoryUri
        LOG.debug("acmeDirectoryUri = $directoryUri")

        if (directoryUri == null) {
            return false
        }

        var hasReadWritePermission = false
        val rights = context.contentResolver.persistedUriPermissions
        for (r in rights) {
            if (r.matches(directoryUri)) {
                hasReadWritePermission = true
                break
            }
        }
        LOG.debug("hasReadWritePermission = $hasReadWritePermission")

        // The infix and does not short-circuit, so hasDirectoryAccess runs even when no grant
        // matched.
        return hasReadWritePermission and hasDirectoryAccess(context)
    }

    private fun hasDirectoryAccess(context: Context): Boolean {
        val directoryUri = prefs.directoryUri
        val directory = directoryUri?.let { DocumentFile.fromTreeUri(context, it) }
        // A missing URI or a null DocumentFile counts as no access.
        return directory?.exists() ?: false
    }

    /**
     * Needs exact URI equality plus both the read and write flags, so a grant for a parent or
     * child tree does not match.
     */
    private fun UriPermission.matches(uri: Uri) =
        this.uri == uri && isReadPermission && isWritePermission

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // Don't check in the RequestDebugPermissionsActivity, obviously...
            if (activity is RequestDebugPermissionsActivity) {
                return
            }

            // Prompts only while a debug flag is enabled; with none set, missing access is
            // ignored.
            if (prefs.hasAnyDebugFlagEnabled) {
                requestDebugPermissions(activity)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // ignore
        }

        override fun onActivityStarted(activity: Activity) {
            // ignore
        }

        override fun onActivityPaused(activity: Activity) {
            // ignore
        }

        override fun onActivityStopped(activity: Activity) {
            // ignore
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle
        ) {
            // ignore
        }

        override fun onActivityDestroyed(activity: Activity) {
            // ignore
        }
    }

    fun registerCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    companion object {
        private val LOG = LogManager.TagLogger(DebugPermissionChecker::class.java)
    }
}
