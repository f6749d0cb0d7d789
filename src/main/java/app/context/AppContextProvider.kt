/*
 * Supplies an application Context without being handed one, by calling the platform's hidden
 * AppGlobals.getInitialApplication through reflection and returning its applicationContext. The
 * lookup runs lazily on the first read of context, and any reflection failure is rethrown as
 * IllegalStateException.
 */
package app.context

import android.content.Context
import java.lang.reflect.InvocationTargetException

object AppContextProvider {

    /**
     * Default lazy is synchronized, so concurrent first reads run loadContext once; if it throws,
     * nothing is cached and the next read tries again.
     */
    private val contextLazy: Lazy<Context> = lazy { loadContext() }

    private fun loadContext(): Context {
        try {
            val appGlobalsClass = Class.forName("android.app.AppGlobals")
            val getInitialApplication = appGlobalsClass.getDeclaredMethod("getInitialApplication")
            // getInitialApplication is static, so the receiver passed to invoke is ignored.
            val application = getInitialApplication.invoke(appGlobalsClass) as Context
            return application.applicationContext
        } catch (e: IllegalAccessException) {
            throw IllegalStateException(
                "cannot determine context via reflection -- are we running on Android?",
                e
            )
        } catch (e: NoSuchMethodException) {
            throw IllegalStateException(
                "cannot determine context via reflection -- are we running on Android?",
                e
            )
        } catch (e: InvocationTargetException) {
            throw IllegalStateException(
                "cannot determine context via reflection -- are we running on Android?",
                e
            )
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException(
                "cannot determine context via reflection -- are we running on Android?",
                e
            )
        }
    }

    val context: Context by contextLazy
}
