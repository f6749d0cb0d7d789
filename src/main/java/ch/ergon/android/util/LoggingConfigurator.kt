/*
 * Keeps the file and logcat switches of the shared LogManager instance in step with requested
 * settings, and sets the logback root level to match the file switch. setFileLogging acts only
 * when the requested state differs from the stored one: it stores the flag, sets the root level to
 * DEBUG or OFF, and, when enabling, may reload the logback.xml asset. setLogCatLogging only stores
 * its flag. Every TagLogger reads these flags on each call.
 */
package ch.ergon.android.util

import android.content.Context
import ch.ergon.android.util.LogManager.TagLogger
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.joran.JoranConfigurator
import ch.qos.logback.core.joran.spi.JoranException
import org.slf4j.LoggerFactory
import java.io.IOException

open class LoggingConfigurator(private val appContext: Context) {
    private val logger: TagLogger = TagLogger(LoggingConfigurator::class.java)

    private fun reloadLogbackConfiguration() {
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        // Reset clears the current logback setup so the asset's configuration is applied to an
        // empty context.
        loggerContext.reset()
        val configurator = JoranConfigurator()
        configurator.setContext(loggerContext)
        try {
            appContext.assets.open("logback.xml").use { configInput ->
                configurator.doConfigure(configInput)
            }
        } catch (e: JoranException) {
            // Failures are logged and not rethrown, so setFileLogging carries on and still logs
            // its message.
            logger.exception(e, "Failed to restart logger")
        } catch (ex: IOException) {
            logger.exception(ex, "Failed to restart logger")
        }
    }

    fun setFileLogging(fileLoggingEnabled: Boolean, reinitializeLoggingFramework: Boolean) {
        // An unchanged value does nothing, so repeated calls neither reset the root level nor
        // reload the configuration.
        if (LogManager.instance.isFileLoggingEnabled != fileLoggingEnabled) {
            LogManager.instance.isFileLoggingEnabled = fileLoggingEnabled
            val loggingRootLevel: Level
            if (fileLoggingEnabled) {
                loggingRootLevel = Level.DEBUG
            } else {
                loggingRootLevel = Level.OFF
            }
            LogManager.instance.setRootLevel(loggingRootLevel)
            if (fileLoggingEnabled) {
                if (reinitializeLoggingFramework) {
                    reloadLogbackConfiguration()
                }
                logger.debug("Enabled logging to file")
            } else {
                // With the file flag now false, this reaches logcat only if the logcat flag is
                // set, and never logback.
                logger.debug("Disabled logging to file")
            }
        }
    }

    fun setLogCatLogging(logCatLoggingEnabled: Boolean) {
        if (logCatLoggingEnabled != LogManager.instance.isLogCatEnabled) {
            LogManager.instance.isLogCatEnabled = logCatLoggingEnabled
            if (logCatLoggingEnabled) {
                // The flag is set first, so this message is printed; disabling logs nothing.
                logger.debug("Enabled logging on log interface")
            }
        }
    }


}
