/*
 * Splits every path on '/', drops empty parts, and walks it with one DocumentFile.findFile call
 * per segment from the given directory. Where a segment is missing, the lookups return null,
 * false, 0 or an empty list. getFile, lastModified, openStream and fromTreeUri throw
 * FileNotFoundException instead. openOutputStream is the only method here that creates entries.
 * getDirectory returns null where fromTreeUri, rootEntry and getDocumentFile would throw.
 */
package ch.ergon.android.util.saf

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import app.context.AppContextProvider
import java.io.FileNotFoundException
import java.io.InputStream
import java.io.OutputStream

/**
 * File operations below a Storage Access Framework tree (the folder the user granted), with paths
 * written as "dir/sub/file" relative to the tree's root.
 */
open class SafTools(private val context: Context = AppContextProvider.context) {

    fun fromTreeUri(treeUri: Uri): DocumentFile =
        DocumentFile.fromTreeUri(context, treeUri) ?: throw FileNotFoundException("No document tree at $treeUri")

    fun rootEntry(treeUri: Uri): DocumentFile = fromTreeUri(treeUri)

    fun getDocumentFile(treeUri: Uri): DocumentFile = fromTreeUri(treeUri)

    fun getDirectory(treeUri: Uri): DocumentFile? = DocumentFile.fromTreeUri(context, treeUri)

    fun findFile(directory: DocumentFile, path: String): DocumentFile? {
        var current: DocumentFile? = directory
        for (segment in segments(path)) {
            // A missing segment ends the walk at once with null; an empty path has no segments and
            // returns the directory itself.
            current = current?.findFile(segment) ?: return null
        }
        return current
    }

    fun getFile(directory: DocumentFile, path: String): DocumentFile =
        findFile(directory, path) ?: throw FileNotFoundException("$path not found in ${directory.uri}")

    fun exists(directory: DocumentFile, path: String): Boolean = findFile(directory, path)?.exists() == true

    fun isDirectory(directory: DocumentFile, path: String): Boolean = findFile(directory, path)?.isDirectory == true

    /**
     * A missing entry reads as length 0, the same as an empty file.
     */
    fun length(directory: DocumentFile, path: String): Long = findFile(directory, path)?.length() ?: 0L

    /**
     * Unlike length, this throws FileNotFoundException for a missing entry instead of giving 0.
     */
    fun lastModified(directory: DocumentFile, path: String): Long = getFile(directory, path).lastModified()

    fun delete(directory: DocumentFile, path: String): Boolean = findFile(directory, path)?.delete() == true

    /**
     * The names of the entries in the directory at path.
     */
    fun listFiles(directory: DocumentFile, path: String): List<String> =
        (findFile(directory, path)?.listFiles() ?: emptyArray()).mapNotNull { it.name }

    fun list(directory: DocumentFile, path: String): Array<String> = listFiles(directory, path).toTypedArray()

    /**
     * The entries of the directory at path, each made from its path below the tree's root.
     */
    inline fun <reified T> listFiles(directory: DocumentFile, path: String, factory: (String) -> T): Array<T> =
        listFiles(directory, path).map { factory(if (path.isEmpty()) it else "$path/$it") }.toTypedArray()

    fun openStream(treeUri: Uri, path: String): InputStream {
        val file = getFile(fromTreeUri(treeUri), path)
        return context.contentResolver.openInputStream(file.uri)
            ?: throw FileNotFoundException("Cannot read ${file.uri}")
    }

    /**
     * Creates the file, and the directories on its path, when they don't exist yet.
     */
    fun openOutputStream(treeUri: Uri, path: String, append: Boolean): OutputStream {
        var directory = fromTreeUri(treeUri)
        val parts = segments(path)
        // Every segment but the last is a directory: an existing entry of that name is reused,
        // otherwise a directory is created.
        for (segment in parts.dropLast(1)) {
            directory = directory.findFile(segment) ?: directory.createDirectory(segment)
                ?: throw FileNotFoundException("Cannot create $segment in ${directory.uri}")
        }
        // An empty path has no segments, so last() throws NoSuchElementException before anything
        // is created.
        val name = parts.last()
        // An existing file is reused rather than recreated, and the MIME type applies only to a
        // new file.
        val file = directory.findFile(name) ?: directory.createFile("application/octet-stream", name)
            ?: throw FileNotFoundException("Cannot create $name in ${directory.uri}")
        // Mode "wa" appends to the existing content and "wt" truncates it first.
        return context.contentResolver.openOutputStream(file.uri, if (append) "wa" else "wt")
            ?: throw FileNotFoundException("Cannot write ${file.uri}")
    }

    /**
     * Example: "/a//b/" gives [a, b], and "" gives an empty list.
     */
    private fun segments(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
}
