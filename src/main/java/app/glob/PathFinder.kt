/*
 * Resolves a slash-separated pattern below a root DocumentFile, one segment per directory level.
 * find turns the pattern into PathPart matchers, then walkPath expands the current set of entries
 * level by level, collecting every matched directory on the way; after the last segment only plain
 * files are returned.
 */
package app.glob

import androidx.documentfile.provider.DocumentFile

class PathFinder(private val rootFile: DocumentFile) {

    fun find(pathPattern: String): PathResult {
        val directories = mutableListOf<DocumentFile>()
        val files = walkPath(listOf(rootFile), parsePattern(pathPattern), 0, directories)
        return PathResult(directories, files)
    }

    private fun walkPath(
        files: List<DocumentFile>,
        pathParts: List<PathPart>,
        index: Int,
        dirs: MutableList<DocumentFile>
    ): List<DocumentFile> {
        if (index < pathParts.size) {
            val pathPart = pathParts[index]
            // Non-directories are dropped before matching, so a file matched by an inner segment
            // goes no further.
            val newFiles = files.filter { it.isDirectory }
                .flatMap { pathPart.listChildren(it) }
            dirs.addAll(newFiles.filter { it.isDirectory })
            return walkPath(newFiles, pathParts, index + 1, dirs)
        } else {
            return files.filter { it.isFile }
        }
    }

    private fun parsePattern(pattern: String): List<PathPart> {
        val pathParts = mutableListOf<PathPart>()
        // Blank segments are skipped, so "a//b/" gives two parts; an empty pattern gives none,
        // leaving only the root, which is kept only if it is a file.
        for (s in pattern.split("/").filter { it.isNotBlank() }) {
            // a segment carrying both markers is matched as a regular expression
            val containsRegex = s.contains("(?:\uFFFE)?") && s.contains("(?:\uFFFF)?")
            // Markers are stripped so the remaining text is what gets compared or compiled.
            val part = s.replace("(?:\uFFFE)?", "").replace("(?:\uFFFF)?", "")
            if (containsRegex) {
                pathParts.add(RegexPart(part))
            } else {
                pathParts.add(ExactPart(part))
            }
        }
        return pathParts
    }

    companion object;

    class PathResult(val directories: List<DocumentFile>, val files: List<DocumentFile>)
}
