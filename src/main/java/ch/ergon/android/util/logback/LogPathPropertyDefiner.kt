package ch.ergon.android.util.logback

import ch.qos.logback.core.PropertyDefinerBase

/**
 * The folder, below the app's storage folder, that holds the log files: LOG_PATH in logback.xml.
 */
class LogPathPropertyDefiner : PropertyDefinerBase() {

    override fun getPropertyValue(): String = "logs"
}
