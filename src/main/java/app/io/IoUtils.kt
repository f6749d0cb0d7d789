package app.io

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /** Closes [closeable] if it is not null; an IOException on closing is ignored. */
    @JvmStatic
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
