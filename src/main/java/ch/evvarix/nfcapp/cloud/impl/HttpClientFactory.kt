/*
 * Builds OkHttp clients that run the given interceptors and trust certificates from the cloud
 * environment's key store. The factory tries to create a TLS socket factory from that trust
 * manager. If either step fails, the client keeps OkHttp's default TLS setup.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.ergon.android.util.LogManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class HttpClientFactory {

    companion object {
        private val logger = LogManager.TagLogger(HttpClientFactory::class.java)
    }

    private fun createSocketFactory(trustManager: X509TrustManager?): SSLSocketFactory? {
        return try {
            // The array may hold null when no custom trust manager could be created.
            val trustManagers = arrayOf(trustManager)
            SSLContext.getInstance("TLS").apply {
                // Null key managers mean no client certificate is offered. A null random source
                // selects the default one.
                init(null, trustManagers, null)
            }.socketFactory

        } catch (e: Exception) {
            logger.warn("coud not create SSLSocketFactory", e)
            null
        }
    }

    private fun createTrustManager(cloudEnvironment: CloudEnvironment) =
            TrustManagerFactory.getDefaultAlgorithm().let { algorithm ->
                try {
                    // Only the first trust manager is used, cast to X509TrustManager. Any failure,
                    // including a failed cast, is logged and gives null.
                    TrustManagerFactory.getInstance(algorithm).apply {
                        init(cloudEnvironment.keyStore)
                    }.trustManagers[0] as X509TrustManager
                } catch (e: Exception) {
                    logger.warn("coud not create custom X509TrustManager", e)
                    null
                }
            }

    fun buildHttpClient(interceptors: List<Interceptor>, cloudEnvironment: CloudEnvironment): OkHttpClient {
        return OkHttpClient.Builder().run {
            // Interceptors are added in list order, which is the order they see each request.
            interceptors.forEach {addInterceptor(it) }

            val trustManager = createTrustManager(cloudEnvironment)
            val sslSocketFactory = createSocketFactory(trustManager)

            // The custom TLS setup is applied only when both the trust manager and the socket
            // factory exist.
            trustManager?.let {
                sslSocketFactory?.let { factory ->
                    sslSocketFactory(factory, it)
                }
            }

            // Reads and connection attempts each give up after 30 seconds.
            readTimeout(30L, TimeUnit.SECONDS)
            connectTimeout(30L, TimeUnit.SECONDS)
            build()
        }
    }
}
