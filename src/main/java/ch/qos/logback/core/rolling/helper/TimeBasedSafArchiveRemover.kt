/*
 * Deletes old rolled log documents, and directories left empty, below a Storage Access Framework
 * tree. clean finds documents matching the name pattern and deletes those dated before the period
 * maxHistory steps back. It then applies the size cap to the rest when that cap is positive, and
 * finally deletes empty directories. maxHistory and totalSizeCap are plain fields set through the
 * setters and default to 0.
 */
package ch.qos.logback.core.rolling.helper

import app.glob.PathFinder
import androidx.documentfile.provider.DocumentFile
import ch.qos.logback.core.spi.ContextAwareBase
import ch.qos.logback.core.util.FileSize
import java.io.FilenameFilter
import java.util.ArrayDeque
import java.util.Date
import java.util.concurrent.Future

open class TimeBasedSafArchiveRemover(
    private val safFileFinder: PathFinder,
    private val fileNamePattern: FileNamePattern,
    private val rc: RollingCalendar
) : ContextAwareBase(), ArchiveRemover {

    private val dateParser: DateParser = DateParser(fileNamePattern)
    private val fileSorter: FileSorter = FileSorter(dateParser, IntParser(fileNamePattern))

    private var maxHistory: Int = 0
    private var totalSizeCap: Long = 0

    private fun capTotalSize(allFiles: List<DocumentFile>) {
        // Keys are document URI paths, which the sorter parses for dates and indexes. Documents
        // sharing a path keep only the last one.
        val filePathToFile = allFiles.associateBy({ it.uri.path!! }, { it })
        val fileList = filePathToFile.keys.toTypedArray()
        fileSorter.sort(fileList)

        var removedSize: Long = 0
        var totalSize: Long = 0
        fileList.forEach { filePath ->
            val file = filePathToFile[filePath]!!
            var fileLength = file.length()
            // Files are walked in the sorter's order, and deleted sizes still count toward the
            // total. For example, with a cap of 100 and sizes 60, 50, 30, the 60 is kept, the 50
            // gives 110 and is deleted, and the 30 is deleted too.
            if (totalSize + fileLength > this.totalSizeCap) {
                addInfo("Deleting [$file] of size ${FileSize(fileLength)}")
                if (!delete(file)) {
                    // A failed delete counts as size zero, so it adds to neither the removed size
                    // nor the running total.
                    fileLength = 0
                }
                removedSize += fileLength
            }
            totalSize += fileLength
        }
        addInfo("Removed  ${FileSize(removedSize)} of files")
    }

    private fun createExpiredFileFilter(baseDate: Date): FilenameFilter {
        return FilenameFilter { _, name ->
            val fileDate = dateParser.parseFilename(name)
            val normalizedDate = rc.normalizeDate(fileDate)
            // The bound lies maxHistory periods before baseDate. A file expires when its
            // normalized date is earlier than the bound's normalized date.
            val boundDate = rc.getEndOfNextNthPeriod(baseDate, -maxHistory)
            normalizedDate < rc.normalizeDate(boundDate)
        }
    }

    private fun delete(file: DocumentFile): Boolean {
        val deleted = file.delete()
        if (!deleted) addWarn("cannot delete $file")
        return deleted
    }

    private fun deleteEmptyDirs(dirs: List<DocumentFile>) {
        filterEmptyDirs(dirs).forEach(this::delete)
    }

    private fun filterEmptyDirs(dirs: List<DocumentFile>): List<DocumentFile> {
        // Reversing lets a directory listed after its parent be checked before that parent, which
        // the single-child rule below relies on.
        val sortedDirs = dirs.toMutableList().apply { reverse() }
        val emptyDirs = ArrayDeque<DocumentFile>()
        for (dir in sortedDirs) {
            val children = dir.listFiles()
            val childrenCount = children.size
            // A directory also counts as empty if its only child is the directory most recently
            // marked empty, so nested chains of empty directories are caught.
            if (childrenCount == 0 || (childrenCount == 1 && emptyDirs.size > 0 && children[0].uri == emptyDirs.peekLast().uri)) {
                emptyDirs.add(dir)
            }
        }
        return emptyDirs.toList()
    }

    private fun findFilesAndDirectories(): PathFinder.PathResult {
        return safFileFinder.find(fileNamePattern.toRegex())
    }

    override fun clean(now: Date) {
        val filesAndDirectories = findFilesAndDirectories()
        val files = filesAndDirectories.files.toMutableList()
        filterFiles(files, createExpiredFileFilter(now)).forEach(this::delete)
        // filterFiles removed expired documents from files, so the cap only weighs the survivors.
        if (totalSizeCap != 0L && totalSizeCap > 0) {
            capTotalSize(files)
        }
        deleteEmptyDirs(filesAndDirectories.directories)
    }

    override fun cleanAsynchronously(now: Date): Future<*> {
        val executor = context.scheduledExecutorService
        // The same clean runs on the context's scheduled executor. The returned future completes
        // when cleaning ends.
        return executor.submit(Runnable { clean(now) })
    }

    internal fun filterFiles(files: MutableList<DocumentFile>, filter: FilenameFilter): List<DocumentFile> {
        // The URI path is passed as the name with no directory. Matches are removed from the list
        // in place and returned for deletion.
        val removed = files.filter { filter.accept(null, it.uri.path) }
        files.removeAll(removed)
        return removed
    }

    override fun setMaxHistory(maxHistory: Int) {
        this.maxHistory = maxHistory
    }

    override fun setTotalSizeCap(totalSizeCap: Long) {
        this.totalSizeCap = totalSizeCap
    }

    override fun toString(): String = "c.q.l.core.rolling.helper.TimeBasedSafArchiveRemover"
}
