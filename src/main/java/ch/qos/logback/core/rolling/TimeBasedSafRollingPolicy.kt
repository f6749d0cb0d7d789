/*
 * A time-based rolling policy that keeps its files in a Storage Access Framework tree and refuses
 * compression. When no naming and triggering policy is configured, start plugs in the tree-based
 * one before the inherited start runs.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import app.context.SafFile
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.rolling.helper.CompressionMode

open class TimeBasedSafRollingPolicy<E>(private val rootUri: Uri, private val safTools: SafTools) :
    TimeBasedRollingPolicy<E>(), TriggeringPolicy<E> {

    constructor() : this(SafFile.defaultTreeUri, SafTools())

    override fun determineCompressionMode() {
        super.determineCompressionMode()
        if (compressionMode != CompressionMode.NONE) {
            addError("Compression is not supported in LazyRollingSafAppender. Aborting")
            // Throwing, not just logging, stops setup as soon as the file name pattern implies
            // compression.
            throw IllegalStateException("Compression is not supported in LazyRollingSafAppender. Aborting")
        }
    }

    override fun start() {
        // File names come only from the pattern, so a file set on the parent appender aborts
        // start.
        if (parentsRawFileProperty != null) {
            addError("'file' property must not be explicitly set on the parent appender of TimeBasedSafRollingPolicy. Aborting")
            return
        }
        // A policy configured beforehand is kept as is.
        if (timeBasedFileNamingAndTriggeringPolicy == null) {
            timeBasedFileNamingAndTriggeringPolicy =
                DefaultTimeBasedSafFileNamingAndTriggeringPolicy<E>(rootUri, safTools)
        }
        super.start()
    }

    override fun toString(): String = "c.q.l.core.rolling.TimeBasedSafRollingPolicy@${hashCode()}"
}
