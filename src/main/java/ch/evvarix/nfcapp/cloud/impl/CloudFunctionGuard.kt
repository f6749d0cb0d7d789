/*
 * Runs cloud calls only while ApplicationPreferences does not mark cloud connections as
 * suppressed, and otherwise skips the call and logs a debug line. The flag is read on every call,
 * so a change applies from the next call on.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.LogManager

class CloudFunctionGuard(private val prefs: ApplicationPreferences) {

    fun execute(cloudFunction: () -> Unit) {
        // Uses the lambda's toString as the function name in the suppression log.
        execute(cloudFunction.toString(), cloudFunction)
    }

    fun <In1> execute(cloudFunction: (In1) -> Unit, arg1: In1) {
        if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(cloudFunction.toString())
        } else {
            cloudFunction.invoke(arg1)
        }
    }

    fun execute(functionName: String, cloudFunction: () -> Unit) {
        if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(functionName)
        } else {
            cloudFunction.invoke()
        }
    }

    /**
     * Returns null when suppressed, which callers cannot tell apart from a function that returned
     * null.
     */
    fun <In1, Out> executeForResult(cloudFunction: (In1) -> Out, arg1: In1): Out? {
        return if (prefs.isCloudConnectionSuppressed) {
            logSuppressed(cloudFunction.toString())
            null
        } else {
            cloudFunction.invoke(arg1)
        }
    }

    fun <In1, Out> invokeUnguarded(cloudFunction: (In1) -> Out, arg1: In1): Out {
        return cloudFunction.invoke(arg1)
    }

    private fun logSuppressed(cloudFunction: String) {
        logger.debug("Suppressing call of %s because cloud functionality is disabled", cloudFunction)
    }

    companion object {
        private val logger = LogManager.TagLogger(CloudFunctionGuard::class.java)
    }
}
