/*
 * Matches a path segment as a regular expression against each child's name.
 */
package app.glob

import androidx.documentfile.provider.DocumentFile
import java.util.regex.Pattern

internal class RegexPart(part: String) : PathPart(part) {

    /**
     * Compiled once here, so an invalid expression throws while the pattern is parsed.
     */
    private val pattern = Pattern.compile(part)

    override fun listChildren(dir: DocumentFile): List<DocumentFile> {
        // matches() needs the whole name to match; a nameless child is tested as an empty string.
        return dir.listFiles().filter { pattern.matcher(it.name ?: "").matches() }
    }
}
