/*
 * Builds unauthenticated clients of one API below the environment's client API URL, adding a
 * correlation-id interceptor only when a correlation id is given. Building and caching are left to
 * CloudServiceCache.buildService.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEnvironment
import app.device.config.AppInstanceId
import okhttp3.Interceptor

class UnauthenticatedCloudApiProvider<T>(
        private val cloudEnvironment: CloudEnvironment,
        private val basePath: String,
        private val apiClass: Class<T>
) : CloudServiceCache<T>(), CloudApiFactory<T> {

    public override fun createService(correlationId: AppInstanceId?): T {
        // The URL is plain concatenation with no separator added, so any slash between the two
        // parts must come from one of them.
        val url = cloudEnvironment.clientApiUrl + basePath
        val interceptor = correlationId?.let(::CorrelationIdInterceptor)

        return buildService(url, apiClass, listOfNotNull<Interceptor>(interceptor), cloudEnvironment)
    }
}
