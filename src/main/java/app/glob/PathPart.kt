/*
 * Base for one segment matcher; subclasses decide which children of a directory match.
 */
package app.glob

import androidx.documentfile.provider.DocumentFile

internal abstract class PathPart(val part: String) {
    abstract fun listChildren(dir: DocumentFile): List<DocumentFile>

    override fun toString(): String {
        return "${this::class.java.simpleName}(part=$part)"
    }
}
