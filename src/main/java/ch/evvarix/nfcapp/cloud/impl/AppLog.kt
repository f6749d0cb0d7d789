/*
 * Gives every caller the one shared instance through get(); all its messages go at debug level to
 * a single logger tagged with this class.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.ergon.android.util.LogManager

/**
 * The app-wide log of cloud connectivity messages.
 */
class AppLog private constructor() {

    fun log(message: String) {
        logger.debug(message)
    }

    companion object {
        private val logger = LogManager.TagLogger(AppLog::class.java)
        private val instance = AppLog()

        @JvmStatic
        fun get(): AppLog = instance
    }
}
