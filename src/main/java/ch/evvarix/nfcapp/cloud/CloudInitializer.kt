package ch.evvarix.nfcapp.cloud

import android.content.Context

/**
 * Interface to provide Cloud Module with necessary context.
 *
 */
interface CloudInitializer {
    /**
     * Should provide the cloud module with the necessary context
     */
    fun initialize(context: Context)

    /**
     * Answers if the cloud module is ready to use.
     *
     * @return true if the cloud module is ready
     */
    fun isReady(): Boolean
}
