/*
 * Maps java.util.logging levels onto three Android priorities. Anything above INFO, such as
 * WARNING or SEVERE, becomes WARN; INFO stays INFO; FINE and lower become DEBUG.
 */
package app.net.tls

import android.util.Log
import java.util.logging.Level
import java.util.logging.LogRecord

object LogLevelMapper {
    fun toAndroidPriority(record: LogRecord): Int {
        return mapLevel(record)
    }

    private fun mapLevel(record: LogRecord): Int {
        val levelValue = record.level.intValue()

        return if (levelValue > Level.INFO.intValue()) {
            Log.WARN
        } else if (record.level.intValue() == Level.INFO.intValue()) {
            Log.INFO
        } else {
            Log.DEBUG
        }
    }
}
