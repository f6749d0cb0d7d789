/*
 * Provides an OkHttp interceptor that sets the X-Correlation-ID header on every outgoing request
 * to the given id, replacing any earlier value, and then passes the request on down the chain.
 */
package ch.evvarix.nfcapp.cloud.impl

import app.device.config.AppInstanceId
import okhttp3.Interceptor
import okhttp3.Response

class CorrelationIdInterceptor(private val correlationId: AppInstanceId) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = chain.run {
        request().newBuilder()
                .header("X-Correlation-ID", correlationId.value)
                .build()
                .let { proceed(it) }
    }

    private companion object
}
