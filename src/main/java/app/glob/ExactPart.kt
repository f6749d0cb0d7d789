/*
 * Matches a path segment by exact, case-sensitive comparison with each child's name.
 */
package app.glob

import androidx.documentfile.provider.DocumentFile

internal class ExactPart(part: String) : PathPart(part) {
    override fun listChildren(dir: DocumentFile): List<DocumentFile> {
        return dir.listFiles().filter { part == it.name }
    }
}
