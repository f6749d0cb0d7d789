/*
 * Builds file-exception messages: file a, other b and reason x give "a -> b: x", and null parts
 * are left out.
 */
package app.io

import java.io.File

internal fun formatMessage(
    file: File,
    other: File?,
    reason: String?
): String {
    return buildMessage(file, other, reason)
}

private fun buildMessage(file: File, other: File?, reason: String?): String {
    val sb = StringBuilder(file.toString())
    if (other != null) {
        sb.append(" -> $other")
    }
    if (reason != null) {
        sb.append(": $reason")
    }
    return sb.toString()
}
