package ch.ergon.android.util

import android.util.Log
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.Logger
import com.google.common.base.Splitter
import org.slf4j.LoggerFactory
import kotlin.reflect.KClass

class LogManager private constructor() {

    /**
     * Callbacks invoked by [TagLogger] after certain log calls.
     */
    interface LogOpener {

        /**
         * Called after a warning has been logged with [TagLogger.warnAndFlush].
         */
        fun open() {}

        /**
         * Called after an error has been reported with [TagLogger.reportError] or [TagLogger.reportException].
         */
        fun close() {}
    }

    /**
     * This is the no-op opener used until setLogOpener is called, so the opener calls in TagLogger
     * always have a target.
     */
    class DefaultLogOpener : LogOpener
    fun setRootLevel(level: Level) {
        getRootLogger().setLevel(level)
    }

    private fun getRootLogger(): Logger {
        // The cast requires SLF4J to be backed by logback. With any other binding it throws
        // ClassCastException.
        return LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME) as Logger
    }

    /**
     * 	Indicates whether logback to file is enabled at the moment or not.
     */
    var isFileLoggingEnabled: Boolean = false

    /**
     * 	Indicates whether logging via logcat is enabled at the moment or not.
     */
    var isLogCatEnabled: Boolean = false

    /**
     * Log opener.
     */
    private var logOpener: LogOpener = DefaultLogOpener()

    fun setLogOpener(logOpener: LogOpener) {
        this.logOpener = logOpener
    }

    /**
     * Provides convenience methods for logging to file, logcat and other logger services.
     */
    class TagLogger(private val tag: String) {

        /**
         * Logger instance.
         */
        private val logger: org.slf4j.Logger by lazy { LoggerFactory.getLogger(tag) }

        /**
         * Creates a new instance of the TagLogger.
         *
         * @param clazz The class for which logger to be instantiated.
         */
        constructor(clazz: Class<*>) : this(clazz.simpleName)

        /**
         * Creates a new instance of the TagLogger.
         *
         * @param kClass The class for which logger to be instantiated.
         */
        constructor(kClass: KClass<*>) : this(kClass.java.simpleName)

        /**
         * Formats a message to be printed.
         * @return The formated message.
         */
        private fun formatMessage(msg: String?, vararg args: Any?): String {
            // Without args the message is returned unformatted, so a literal % in it is not
            // treated as a format specifier.
            return if (args.isEmpty()) {
                msg ?: ""
            } else {
                // If the pattern does not match the args, the raw message is used with the args
                // appended. For example, "count %d" with "x" gives "count %d[x]".
                try {
                    String.format(msg ?: "", *args)
                } catch (e: Exception) {
                    ((msg + args.contentToString()))
                }

            }
        }

        /**
         * Only the file flag governs logback. Logcat output is gated solely by isEnabled in
         * dispatchLog.
         */
        private val isLogbackEnabled: Boolean
            get() = LogManager.instance.isFileLoggingEnabled

        /**
         * Returns whether log output is present or not
         * @return True if any of the loggers is active else false
         */
        val isEnabled: Boolean
            get() = LogManager.instance.isFileLoggingEnabled || LogManager.instance.isLogCatEnabled
        /**
         * A template method that dispatches a log message to the appropriate logging backend.
         *
         * @param msg The message string to be logged.
         * @param args Optional format arguments.
         * @param logToLogback A function that handles logging to the Logback logger.
         * @param logToAndroid A function that handles logging to the Android logcat.
         */
        private fun dispatchLog(
            msg: String?,
            vararg args: Any?,
            logToLogback: (org.slf4j.Logger, String) -> Unit,
            logToAndroid: (String, String) -> Unit
        ) {
            // Logcat receives the message whenever either flag is set. Logback receives it only
            // when file logging is on. Nothing is formatted when both flags are off.
            if (isEnabled) {
                val formattedMsg = formatMessage(msg, *args)

                // Log to Logcat
                logToAndroid(tag, formattedMsg)

                // Log to Logback if enabled
                if (isLogbackEnabled) {
                    logToLogback(logger, formattedMsg)
                }
            }
        }

        /**
         * Centralized method for logging exceptions.
         *
         * @param ex The exception to be logged.
         */
        private fun logWithException(ex: Exception?, msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.error(formattedMsg, ex)
                },
                logToAndroid = { tag, formattedMsg ->
                    Log.e(tag, formattedMsg, ex)
                }
            )
        }

        /**
         * Centralized method for logging error messages.
         *
         * @param msg The message string to be logged.
         * @param args Optional format arguments.
         */
        private fun logErrorMessage(msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.error(formattedMsg)
                },
                logToAndroid = { tag, formattedMsg ->
                    Log.e(tag, formattedMsg)
                }
            )
        }

        //Prefixes the message with the error marker.
        private fun addErrorPrefix(message: String?): String {
            // A null message yields "PE: null". The prefix contains no format specifiers, so
            // formatting with args afterwards is unaffected.
            return String.format("%s%s", ERROR_PREFIX, message)
        }

        //Prints message in debug log
        fun debug(msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.debug(formattedMsg)
                },
                logToAndroid = { tag, formattedMsg ->
                    Log.d(tag, formattedMsg)
                }
            )
        }

        /**
         * Logcat gets the message in 2000-character pieces, so 4500 characters become entries of
         * 2000, 2000 and 500. Logback gets it whole.
         */
        fun debugChunked(msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.debug(formattedMsg)
                },
                logToAndroid = { tag, formattedMsg ->
                    splitter.split(formattedMsg).forEach {
                        Log.d(tag, it)
                    }
                }
            )
        }

        /**
         * Logs a message with an exception.
         */
        fun exception(ex: Exception?, msg: String?, vararg args: Any?) {
            logWithException(ex, msg, *args)
        }

        /**
         * Logs an error message.
         */
        fun error(msg: String?, vararg args: Any?) {
            logErrorMessage(msg, *args)
        }

        fun info(msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.info(formattedMsg)
                },
                logToAndroid = { tag, formattedMsg ->
                    Log.i(tag, formattedMsg)
                }
            )
        }

        fun warn(msg: String?, vararg args: Any?) {
            dispatchLog(
                msg, *args,
                logToLogback = { logger, formattedMsg ->
                    logger.warn(formattedMsg)
                },
                logToAndroid = { tag, formattedMsg ->
                    Log.w(tag, formattedMsg)
                }
            )
        }

        fun warnWithPrefix(msg: String?, vararg args: Any?) {
            warn(addErrorPrefix(msg), *args)
        }

        fun warnAndFlush(msg: String?, vararg args: Any?) {
            warn(msg, *args)
            // The opener is called even when logging is disabled and the warning was dropped.
            LogManager.instance.logOpener.open()
        }

        fun reportException(ex: Exception, msg: String?, vararg args: Any?) {
            // Here msg is inserted via %s, and the result is formatted again with args, so
            // specifiers in msg or the exception message still apply. Only message and cause text
            // are logged, not a stack trace. A null cause prints as "null".
            logErrorMessage(
                addErrorPrefix(
                    String.format(
                        "%s: %s %n caused by %s",
                        msg, ex.message, ex.cause
                    )
                ), *args
            )
            // Runs after logging, whether or not any output was enabled.
            LogManager.instance.logOpener.close()
        }

        fun reportError(msg: String?, vararg args: Any?) {
            logErrorMessage(addErrorPrefix(msg), *args)
            // Same order as reportException: log first, then close the opener.
            LogManager.instance.logOpener.close()
        }

        companion object {

            private const val ERROR_PREFIX = "PE: "
        }
    }

    companion object {

        /* Splits long log messages written to logcat into chunks */
        private val splitter = Splitter.fixedLength(2000)

        /**
         * This is the single shared instance, since the constructor is private. TagLogger reads
         * its flags and opener on every call, so changes take effect immediately.
         */
        val instance: LogManager = LogManager()
    }

}
