package ch.evvarix.nfcapp.cloud

import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import ch.evvarix.nfcapp.cloud.impl.CloudApiFactory
import ch.evvarix.nfcapp.cloud.status.gen.CloudStatusApi
import app.device.config.AppInstanceId

/**
 * Cloud service responsible for retrieving and processing an overall cloud status.
 */
class CloudStatusService(private val cloudStatusApiFactory: CloudApiFactory<CloudStatusApi>) :
    CloudApiBase() {

    /**
     * Returns the current cloud status information.
     *
     * @return The current [CloudStatusInfo], or `null` if the response contains no body.
     */
    fun fetchStatus(): CloudStatusInfo? {
        // Returns null when the response has no body; the !! throws if the generated API yields no
        // call.
        val status = executeCall(api.cloudStatus!!)?.body() ?: return null
        return CloudStatusInfo(
            toStatus(status.status),
            status.url
        )
    }

    /**
     * Every access builds a new service with a fresh AppInstanceId.
     */
    private val api: CloudStatusApi
        get() = cloudStatusApiFactory.createService(AppInstanceId())

    /**
     * HTTP errors are ignored here; the status call needs no session handling.
     */
    override fun onHttpError(errorCode: Int) {
        // do nothing
    }

    /**
     * There is no session to reset for the status API.
     */
    override fun resetSession() {
        // do nothing
    }
}
