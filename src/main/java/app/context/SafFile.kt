/*
 * Presents a path beneath a Storage Access Framework tree as a java.io.File, so code written
 * against File can use granted storage. Each query or change is handed to SafTools with the tree's
 * DocumentFile, or its Uri, plus the path relative to the root. Children from listFiles become new
 * SafFile objects sharing the same root and SafTools.
 */
package app.context

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import ch.ergon.android.util.saf.SafTools
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.io.OutputStream

class SafFile(private val rootUri: Uri, pathname: String, private val safTools: SafTools) :
    File(pathname) {

    companion object {
        /** The storage folder RequestDebugPermissionsActivity asks the user to grant. */
        val defaultTreeUri: Uri =
            Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AExampleco")
    }

    /**
     * Kept without a leading slash, so "/a/b" and "a/b" name the same entry; getAbsolutePath adds
     * one slash back.
     */
    private val path: String = trimLeadingSlash(pathname)
    /**
     * Resolved on first use, so constructing a SafFile does no lookup.
     */
    private val file = lazy { safTools.getDocumentFile(rootUri) }
    private val documentFile: DocumentFile get() = file.value

    override fun delete(): Boolean {
        return safTools.delete(documentFile, path)
    }

    override fun getAbsoluteFile(): SafFile {
        return SafFile(rootUri, absolutePath, safTools)
    }

    override fun exists(): Boolean {
        return safTools.exists(documentFile, path)
    }

    override fun listFiles(filter: FileFilter?): Array<SafFile> {
        // A null filter keeps every child.
        return safTools.listFiles(documentFile, path) { SafFile(rootUri, it, safTools) }
            .filter { filter == null || filter.accept(it) }.toTypedArray()
    }

    override fun getAbsolutePath(): String {
        return "/$path"
    }

    @Throws(IOException::class)
    fun openOutputStream(append: Boolean): OutputStream {
        // Unlike the other operations, this one passes the root Uri rather than the DocumentFile.
        return safTools.openOutputStream(rootUri, path, append)
    }

    fun trimLeadingSlash(pathname: String): String = pathname.removePrefix("/")

    override fun isDirectory(): Boolean {
        return safTools.isDirectory(documentFile, path)
    }

    override fun length(): Long {
        return safTools.length(documentFile, path)
    }

    override fun list(): Array<String> {
        return safTools.list(documentFile, path)
    }
}
