/*
 * A time-based naming and triggering policy whose archive cleanup works on a Storage Access
 * Framework tree instead of plain files. start runs the inherited setup first, and only if that
 * left no errors does it swap in the tree-based remover.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import app.glob.PathFinder
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.joran.spi.NoAutoStart
import ch.qos.logback.core.rolling.helper.TimeBasedSafArchiveRemover

@NoAutoStart
class DefaultTimeBasedSafFileNamingAndTriggeringPolicy<E>(
    private val rootUri: Uri,
    private val safTools: SafTools
) : DefaultTimeBasedFileNamingAndTriggeringPolicy<E>() {

    override fun start() {
        super.start()
        if (isErrorFree) {
            val pathFinder = PathFinder(safTools.fromTreeUri(rootUri))
            // The remover searches below rootUri for documents matching the rolling policy's file
            // name pattern and uses rc for period arithmetic.
            archiveRemover = TimeBasedSafArchiveRemover(pathFinder, tbrp.fileNamePattern, rc)
                .also { it.setContext(context) }
            started = true
            addInfo("started DefaultTimeBasedSafFileNamingAndTriggeringPolicy")
        }
    }

    override fun toString(): String = "c.q.l.core.rolling.DefaultTimeBasedSafFileNamingAndTriggeringPolicy"
}
