/*
 * Appends log events through an output stream opened on a named document below the tree. Rollover
 * closes the current stream, asks the rolling policy to roll, then reopens the policy's active
 * file name. I/O and rollover failures are logged as errors or warnings rather than thrown.
 */
package ch.qos.logback.core.rolling

import android.net.Uri
import app.context.SafFile
import ch.ergon.android.util.saf.SafTools
import ch.qos.logback.core.rolling.helper.CompressionMode
import safstream.SafOutputStream
import annotations.AnalyticsEvent
import java.io.IOException

/**
 * Rolling file appender that writes its files below a Storage Access Framework tree.
 *
 * Limitations:
 * - Compression is not supported
 * - Prudent mode is not supported
 */
@AnalyticsEvent
class LazyRollingSafAppender<E>(private val rootUri: Uri, private val safTools: SafTools) : RollingFileAppender<E>() {

    /**
     * The no-argument form uses the default tree and a new SafTools.
     */
    constructor() : this(SafFile.defaultTreeUri, SafTools())

    private fun attemptOpenFile() {
        val activeFileName = rollingPolicy.activeFileName

        try {
            currentlyActiveFile = SafFile(rootUri, activeFileName!!, safTools)
            openFile(activeFileName)
        } catch (e: IOException) {
            // An IOException leaves the appender without a new stream; it is reported, not
            // rethrown.
            addError("setFile($activeFileName, false) call failed.", e)
        }
    }

    private fun attemptRollover() {
        try {
            rollingPolicy.rollover()
        } catch (failure: RolloverFailure) {
            addWarn("RolloverFailure occurred. Deferring roll-over.")
            // we failed to roll-over, let us not truncate the file in any case
            append = true
        }
    }

    override fun openFile(filename: String?): Boolean {
        // Any exception from creating the stream reaches the caller. Reaching the return always
        // reports success.
        outputStream = SafOutputStream(rootUri, filename!!, true, safTools)
        return true
    }

    override fun rollover() {
        lock.lock()
        try {
            // Closing first releases the active file before the policy rolls it, and reopening
            // afterwards picks up the policy's new active file name.
            closeOutputStream()
            attemptRollover()
            attemptOpenFile()
        } finally {
            lock.unlock()
        }
    }

    override fun start() {
        // Either check returns before the parent's start runs, so the appender stays unstarted.
        if (rollingPolicy.compressionMode != CompressionMode.NONE) {
            addError("Compression is not supported in LazyRollingSafAppender. Aborting")
            return
        }
        if (isPrudent) {
            addError("Prudent mode is not supported in LazyRollingSafAppender. Aborting")
            return
        }
        super.start()
        // After the parent has started, the active file becomes a tree-backed document named by
        // file.
        currentlyActiveFile = SafFile(rootUri, file, safTools)
        addInfo("Active log file name for SafFile: $file")
    }
}
