/*
 * Forwards every java.util.logging record to e_2.a, passing its logger name, message and
 * throwable. The priority comes from LogLevelMapper. Records are not buffered, so flush and close
 * have nothing to do.
 */
package app.net.tls

import X3.e_2
import java.util.logging.Handler
import java.util.logging.LogRecord

object AndroidLogHandler : Handler() {

    override fun publish(record: LogRecord) {
        e_2.a(
            record.loggerName,
            LogLevelMapper.toAndroidPriority(record),
            record.message,
            record.thrown,
        )
    }

    override fun flush() {
    }

    override fun close() {
    }
}
