/*
 * Creates the device API client for the CloudServiceCache base class. Each client gets an
 * authorization interceptor built from the stored credentials and an optional correlation id, and
 * uses an endpoint that may be rewritten for local setups.
 */
package ch.evvarix.nfcapp.cloud.impl

import ch.evvarix.cloud.server.clientapi.v3.to.DeviceApiAccessV3
import ch.evvarix.cloud.server.deviceapi.v2.client.DeviceApiV2Client
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import app.device.config.AppInstanceId
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.net.MalformedURLException
import java.net.URL

class DeviceApiClientProvider(
        private val apiEndpoint: String,
        private val authentication: DeviceApiAccessV3.Authentication,
        private val cloudEnvironment: CloudEnvironment
) : CloudServiceCache<DeviceApiV2Client>() {

    override fun createService(correlationId: AppInstanceId?): DeviceApiV2Client {
        return buildService(
                resolveEndpoint(),
                DeviceApiV2Client::class.java,
                buildInterceptors(authentication
                        .buildAuthInterceptor(), correlationId),
                cloudEnvironment)
    }

    private fun DeviceApiAccessV3.Authentication.buildAuthInterceptor(): Interceptor {
        // The header value is the authentication type, one space, then the credentials, so type
        // "Bearer" with credentials "abc" gives "Bearer abc".
        return AuthorizationInterceptor("${type} ${credentials}")
    }

    private class AuthorizationInterceptor(private val authorization: String) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request: Request = chain.request()

            return request.newBuilder()
                    .header("Authorization", authorization)
                    .header("Accept", "application/json;charset=UTF-8")
                    .method(request.method, request.body)
                    .build()
                    .let { chain.proceed(it) }
        }
    }

    // Endpoints on localhost are moved onto the host of the client API.
    private fun resolveEndpoint(): String = if (apiEndpoint.contains("localhost")) {
        // The match is a plain substring test, so "localhost" anywhere in the endpoint string
        // triggers this path.
        resolveLocalEndpoint()
    } else {
        apiEndpoint
    }

    private fun resolveLocalEndpoint(): String {
        return try {
            val clientBaseUrl = URL(cloudEnvironment.clientApiUrl)
            val endpointUrl = URL(apiEndpoint)
            // Keeps the protocol, host and port of the client API URL and takes only the path of
            // the endpoint. Any query on the endpoint is therefore dropped. If the client URL has
            // no explicit port, its -1 is passed along and the protocol's default port is used.
            URL(clientBaseUrl.protocol, clientBaseUrl.host, clientBaseUrl.port, endpointUrl.path).toString()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            apiEndpoint
        }
    }
}
