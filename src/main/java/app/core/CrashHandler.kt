package app.core

import android.content.Context
import android.util.Log
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.ergon.android.util.LogManager

/**
 * The default handler for uncaught exceptions: logs the exception, records it in the event log
 * (APP_CRASHED) and then hands it on to the handler that was installed before, which ends the
 * process as Android does.
 */
class CrashHandler(
    private val context: Context,
    private val assistantEventLogEventHandler: AssistantEventLogEventHandler
) : Thread.UncaughtExceptionHandler {

    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            LOG.error("Uncaught exception in thread %s of %s: %s", thread.name, context.packageName, Log.getStackTraceString(throwable))
            assistantEventLogEventHandler.logException(throwable)
        } finally {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        private val LOG = LogManager.TagLogger(CrashHandler::class.java)
    }
}
