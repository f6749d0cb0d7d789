/*
 * FileException variant whose target file and reason default to absent.
 */
package app.io

import java.io.File

class FileOperationException internal constructor(
    file: File,
    other: File? = null,
    reason: String? = null
) : FileException(file, other, reason)
