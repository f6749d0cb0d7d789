/*
 * Builds a main-thread dispatcher from a Handler on the main Looper, preferring an asynchronous
 * Handler whose messages are not held back by sync barriers. createHandler tries the static
 * Handler.createAsync, then a hidden constructor taking an async flag, and finally a plain
 * Handler.
 */
package app.mainloop

import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainDispatcherLoader {
    @JvmField
    val dispatcher: MainDispatcherBase? = runCatching {
        HandlerContext(createHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    @JvmStatic
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // Handler.createAsync is looked up reflectively
            try {
                // A null receiver works because createAsync is static.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } catch (ignored: NoSuchMethodException) {
            }
            // Older platforms expose async handlers only through a hidden constructor
            return try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true)
            } catch (ignored: NoSuchMethodException) {
                // Neither async route exists, so messages go through an ordinary Handler.
                Handler(looper)
            }
        } else {
            return Handler(looper)
        }
    }

    @Volatile
    private var choreographer: Choreographer? = null
}
