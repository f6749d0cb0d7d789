package ch.evvarix.nfcapp.profile

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import ch.ergon.android.util.saf.SafTools
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ProfileSourceProviderTest {

    /** The storage folder the user granted: a document tree listing a directory (document ids are relative paths); file content is served by the resolver. */
    class FolderDocuments : ContentProvider() {
        private fun file(documentId: String) = File(root, documentId)
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE)
            val cursor = MatrixCursor(columns)
            val documentId = DocumentsContract.getDocumentId(uri)
            val documents = if (uri.pathSegments.last() == "children") file(documentId).list()!!.map { "$documentId/$it" } else listOf(documentId)
            documents.forEach { id ->
                val values = mapOf(Document.COLUMN_DOCUMENT_ID to id, Document.COLUMN_DISPLAY_NAME to file(id).name,
                    Document.COLUMN_MIME_TYPE to if (file(id).isDirectory) Document.MIME_TYPE_DIR else "text/xml")
                cursor.addRow(columns.map { values[it] })
            }
            return cursor
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

        companion object {
            lateinit var root: File
        }
    }

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun profileDroppedIntoTheStorageFolderOpensAsExternalProfile() {
        val authority = "test.documents"
        Robolectric.setupContentProvider(FolderDocuments::class.java, authority)
        FolderDocuments.root = folder.root
        val dropped = File(folder.newFolder("granted", "profiles"), "PROFILE_DDV_02_000001.xml").apply { writeText("<deviceProfile headerVersion=\"2\"/>") }
        val settings = object : ProfileSettings {
            override val profileFolderUri = DocumentsContract.buildTreeDocumentUri(authority, "granted")
            override val profileDirectoryName = "profiles"
        }
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.contentResolver).registerInputStreamSupplier(
            DocumentsContract.buildDocumentUriUsingTree(settings.profileFolderUri, "granted/profiles/${dropped.name}")) { dropped.inputStream() }
        val provider = ProfileSourceProvider(context, settings, SafTools(context))

        val external = provider.openSource("PROFILE_DDV_02_000001.xml", DeviceProfile.ProfileSource.EXTERNAL_STORAGE)
        assertArrayEquals("<deviceProfile headerVersion=\"2\"/>".toByteArray(), external.read())
        // a file that is not in the folder gives no content; built-in profiles come from the assets
        assertTrue(provider.openSource("PROFILE_DDV_09_000001.xml", DeviceProfile.ProfileSource.EXTERNAL_STORAGE).isEmpty)
        assertArrayEquals(context.assets.open("profiles/PROFILE_DDV_01_000001.xml").readBytes(),
            provider.openSource("PROFILE_DDV_01_000001.xml", DeviceProfile.ProfileSource.BUILT_IN).read())
    }
}
