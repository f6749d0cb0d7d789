/*
 * Shows a dialog that cannot be cancelled and either turns debug mode off or opens the system
 * folder picker, then stores access to the chosen folder. Each onResume calls
 * showPermissionDialog, the positive button starts documentTreeLauncher, and the picker result
 * arrives in handleOpenedDocumentTreeUri. An accepted folder gets a persistable read/write grant
 * and is saved in applicationPrefs before the activity finishes. A rejected or null result leaves
 * the activity open, so the next onResume shows the dialog again.
 */
package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.documentfile.provider.DocumentFile
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.LogManager
import dagger.android.AndroidInjection
import javax.inject.Inject

class RequestDebugPermissionsActivity : AppCompatActivity() {

    companion object {

        private val LOG = LogManager.TagLogger(RequestDebugPermissionsActivity::class.java)

        fun launch(context: Context) {
            val intent = Intent(context.applicationContext, RequestDebugPermissionsActivity::class.java)
            context.startActivity(intent)
        }

    }

    @Inject lateinit var applicationPrefs: ApplicationPreferences

    private var dialog: AlertDialog? = null

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires; the request intent carries read, write and persistable grant flags.
     */
    private val documentTreeLauncher = registerForActivityResult(
        FlaggedDocumentTreeContract(
            FLAG_GRANT_READ_URI_PERMISSION
                    or FLAG_GRANT_WRITE_URI_PERMISSION
                    or FLAG_GRANT_PERSISTABLE_URI_PERMISSION
        ),
        ::handleOpenedDocumentTreeUri
    )

    private fun createPermissionDialog(): AlertDialog {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.permission_request_dialog_title))
            // Leaving without granting access resets the debug flags before finishing.
            setNegativeButton(
                getString(R.string.permission_request_dialog_button_text_disable_debug_mode)
            ) { _, _ ->
                applicationPrefs.resetDebugFlags()
                finish()
            }
            setMessage(getString(R.string.permission_request_dialog_message_storage))
            setPositiveButton(
                getString(R.string.permission_request_dialog_button_text_open_permission_dialog)
            ) { _, _ -> requestDocumentTreeAccess() }
            // Together with the empty onBackPressed, this means the dialog closes only through its
            // two buttons.
            setCancelable(false)
        }
        return builder.create()
    }

    private fun handleOpenedDocumentTreeUri(uri: Uri?) {
        if (uri != null) {
            LOG.info("user opened document tree at uri=$uri")
            // Only the string suffix is checked. The grant is taken before the URI is saved so the
            // stored directory stays usable after a restart.
            if (isAppDirectory(uri)) {
                persistUriPermission(uri)
                applicationPrefs.setDirectoryUri(uri)
                finish()
            } else {
                LOG.error("user chose a tree which seems not to be the Exampleco directory: uri=$uri")
            }
        } else {
            LOG.error("requesting access to document tree failed")
        }
    }

    private fun requestDocumentTreeAccess() {
        // If resolveDocumentUri returns null, the picker opens without a starting folder.
        documentTreeLauncher.launch(
            resolveDocumentUri("content://com.android.externalstorage.documents/tree/primary%3AExampleco")
        )
    }

    private fun isAppDirectory(uri: Uri): Boolean {
        val uriString = uri.toString()
        return uriString.endsWith("Exampleco")
    }

    private fun showPermissionDialog() {
        // Guards against showing on a finishing or destroyed window, and against stacking a second
        // dialog when onResume runs again after the picker returns; a null dialog counts as not
        // showing.
        if (!isFinishing && !isDestroyed && dialog?.isShowing != true) {
            dialog = createPermissionDialog().apply { show() }
        }
    }

    private fun persistUriPermission(uri: Uri) {
        val modeFlags = FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION
        contentResolver.takePersistableUriPermission(uri, modeFlags)
    }

    private fun resolveDocumentUri(uriString: String): Uri? = DocumentFile.fromTreeUri(
        this,
        Uri.parse(uriString)
    )?.uri

    private class FlaggedDocumentTreeContract(private val flags: Int) : ActivityResultContracts.OpenDocumentTree() {
        override fun createIntent(context: Context, input: Uri?): Intent =
            super.createIntent(context, input).apply {
                // setFlags replaces any flags the base intent already had with the given ones.
                setFlags(this@FlaggedDocumentTreeContract.flags)
            }
    }

    // Back navigation is intentionally disabled while the permission is requested.
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the splash screen both come before super.onCreate, so applicationPrefs is
        // set and the splash theme is applied before the activity is created.
        AndroidInjection.inject(this)
        installSplashScreen()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Cancelling here keeps the dialog's window from outliving the activity.
        dialog?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        showPermissionDialog()
    }

}
