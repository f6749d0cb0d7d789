/*
 * Builds the HTTP service for a version-check API type by joining the environment's client API URL
 * with a base path. A correlation-id interceptor is added only when an id is given; otherwise the
 * interceptor list is empty.
 */
package app.versioncheck

import app.device.config.AppInstanceId
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.impl.CloudServiceCache
import ch.evvarix.nfcapp.cloud.impl.CorrelationIdInterceptor
import okhttp3.Interceptor

class VersionCheckApiConnector<T : Any>(private val cloudEnvironment: CloudEnvironment, private val basePath: String, private val apiClass: Class<T>)
    : CloudServiceCache<T>() {

    override fun createService(correlationId: AppInstanceId?): T {
        val url = cloudEnvironment.clientApiUrl + basePath
        val corrInterceptor = correlationId?.let { CorrelationIdInterceptor(it) }
        return buildService(url, apiClass, listOfNotNull<Interceptor>(corrInterceptor), cloudEnvironment)
    }
}
