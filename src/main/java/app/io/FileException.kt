/*
 * IOException for a file operation, with a message built from the source file, an optional target
 * and a reason.
 */
package app.io

import java.io.File
import java.io.IOException

open class FileException internal constructor(
    private val sourceFile: File,
    private val targetFile: File?,
    private val reason: String?
) : IOException(formatMessage(sourceFile, targetFile, reason))
