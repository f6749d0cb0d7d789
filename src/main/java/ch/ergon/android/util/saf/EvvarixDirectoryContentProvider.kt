/*
 * Maps this provider's content URIs to files below the profile folder stored under
 * ApplicationPreferences.PREF_MP_DIRECTORY. attachInfo records the authority and uriForFile
 * appends a file name to it. openFile then resolves the URI path through SafTools and opens the
 * matching document. uriForFile throws IllegalStateException until attachInfo has run, and query,
 * insert, delete and update change nothing.
 */
package ch.ergon.android.util.saf

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import androidx.documentfile.provider.DocumentFile
import androidx.preference.PreferenceManager
import ch.evvarix.nfcapp.application.ApplicationPreferences
import java.io.FileNotFoundException

/**
 * Read-only provider serving the files of the external profile folder (the storage folder the user
 * granted) under this app's own content URIs, so that other apps can open them.
 */
class EvvarixDirectoryContentProvider : ContentProvider() {

    companion object {
        /** Set when the provider is attached; uriForFile works without a provider reference. */
        private var contentUri: Uri? = null

        @JvmStatic
        fun uriForFile(fileName: String): Uri =
            Uri.withAppendedPath(checkNotNull(contentUri) { "EvvarixDirectoryContentProvider is not attached yet" }, fileName)
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        contentUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + info.authority)
    }

    override fun onCreate(): Boolean = true

    private fun findDocument(uri: Uri): DocumentFile {
        val context = context!!
        val folderUri = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(ApplicationPreferences.PREF_MP_DIRECTORY, null)
            ?: throw FileNotFoundException("No profile folder chosen for $uri")
        val safTools = SafTools(context)
        return safTools.findFile(safTools.rootEntry(Uri.parse(folderUri)), uri.path!!.substring(1))
            ?: throw FileNotFoundException("No profile file found: $uri")
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? =
        context!!.contentResolver.openFileDescriptor(findDocument(uri).uri, "r")

    override fun getType(uri: Uri): String? =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
