/*
 * OkHttp interceptor that adds a Bearer access token to each request and fetches tokens from the
 * configured endpoint when needed. intercept calls authorizeRequest, which authenticates if no
 * access token is held, and then sends the request. On HTTP 401, invalidateOrRefreshToken decides
 * whether to get a new token and resend once. authenticate chooses a refresh-token,
 * client-credentials or password grant, posts a URL-encoded form built by FormBodyBuilder, and
 * stores the tokens it parses. The two entry points that touch the token state are synchronized on
 * the interceptor.
 */
package app.auth

import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.impl.CloudApiBase
import ch.evvarix.nfcapp.cloud.impl.HttpClientFactory
import ch.ergon.android.util.LogManager
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.HttpURLConnection

class TokenAuthInterceptor(
    settings: AuthSettings,
    cloudEnvironment: CloudEnvironment,
    private val cloudConnector: CloudApiBase,
    private val oAuthErrorHandler: LogoutEventListener,
) : Interceptor {
    /**
     * Token requests go through this separate client rather than the intercepted chain.
     */
    private val client: OkHttpClient = HttpClientFactory().buildHttpClient(emptyList(), cloudEnvironment)
    private val tokenUrl: String = settings.tokenEndpoint
    /**
     * Credentials and configuration are copied here once; later changes to settings are not seen.
     */
    private val username: String? = settings.username
    private val password: String? = settings.password
    private val clientId: String = settings.clientId
    private val clientSecret: String = settings.clientSecret
    private val audience: String = settings.audience
    private val scope: String = settings.scope
    /**
     * Tokens start from settings but are then owned here; authenticate replaces them and never
     * writes them back to settings.
     */
    var accessToken: String? = settings.accessToken
        private set
    var refreshToken: String? = settings.refreshToken
        private set
    private val hasClientSecret: Boolean = settings.hasClientSecret

    private fun createClientCredentialsBody(): FormBodyBuilder {
        val formBody = FormBodyBuilder()
        formBody.add("client_id", clientId)
        formBody.add("client_secret", clientSecret)
        formBody.add("grant_type", "client_credentials")
        formBody.add("audience", audience)
        return formBody
    }

    private fun createPasswordGrantBody(): FormBodyBuilder{
        val formBody = FormBodyBuilder()
        formBody.add("grant_type", "password")
        // A null username or password makes add throw NullPointerException, which authenticate
        // wraps in an AuthException.
        formBody.add("username", username)
        formBody.add("password", password)
        formBody.add("client_id", clientId)
        formBody.add("client_secret", clientSecret)
        formBody.add("audience", audience)
        formBody.add("scope", scope)
        return formBody
    }

    private fun createRefreshTokenBody(): FormBodyBuilder{
        val formBody = FormBodyBuilder()
        formBody.add("grant_type", "refresh_token")
        formBody.add("refresh_token", refreshToken)
        formBody.add("client_id", clientId)
        formBody.add("client_secret", clientSecret)
        return formBody
    }

    private fun buildTokenRequest(form: FormBodyBuilder): Request {

        val requestBody = form.toByteArray().toRequestBody(
            "application/x-www-form-urlencoded; charset=UTF-8".toMediaType()
        )

        return Request.Builder().url(tokenUrl).post(requestBody).build()
    }

    private fun parseTokenResponse(json: String) {
        val root = ObjectMapper().readTree(json)
        // A field missing from the JSON leaves the current value as it is, so a response without
        // refresh_token keeps the old refresh token.
        root.get("access_token")?.run { accessToken = this.asText() }
        root.get("refresh_token")?.run { refreshToken = this.asText() }
        logger.debug("New tokens extracted")

    }

    @Synchronized
    private fun authorizeRequest(chain: Interceptor.Chain): AuthorizedRequest {
        // Only a missing token triggers authentication; an expired token shows up later as a 401
        // in intercept.
        if (accessToken == null) {
            authenticate()
        }
        val authorizedRequest =
            chain.request().newBuilder().header("Authorization", "Bearer $accessToken").build()
        // The token actually sent is kept so a later 401 can tell whether another thread has
        // already replaced it.
        return AuthorizedRequest(authorizedRequest, accessToken)
    }

    private fun authenticate() {
        try {
            // Grant order: refresh token first, then client credentials, and the password grant
            // otherwise.
            val body = if (refreshToken != null) {
                logger.debug("Authentication Request from Refresh Token")
                createRefreshTokenBody()
            } else if (hasClientSecret) {
                logger.debug("Authentication Request with ClientSecret")
                createClientCredentialsBody()
            } else {
                logger.debug("Authentication Request createPasswordGrant")
                createPasswordGrantBody()
            }
            val request = buildTokenRequest(body)
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                parseTokenResponse(response.body!!.string())
                cloudConnector.resetSession()
            } else {
                val responseMessage = "Authentication Request failed: " + response.message
                val code = response.code
                val message = String.format("Error code %s: %s", code, responseMessage)
                logger.debug(message)
                // Clearing the access token makes the next authorizeRequest authenticate again;
                // the refresh token is kept.
                accessToken = null
                response.close()
                failAuthentication(AuthException(code, responseMessage))
            }
        } catch (exc: Exception) {
            accessToken = null
            // The AuthException thrown by failAuthentication above is caught here as well and
            // passed through unchanged.
            val authException: AuthException = if (exc is AuthException) exc else AuthException(exc)
            failAuthentication(authException)
        }
    }

    // Returns true if the request should be retried with a new token
    @Synchronized
    private fun invalidateOrRefreshToken(expectedAccessToken: String?): Boolean {
        // Example: thread A sent T1 and got a 401 while thread B had already stored T2; T1 differs
        // from T2, so A just retries with T2.
        return if (expectedAccessToken == accessToken) {
            // With neither a refresh token nor a client secret, the token is cleared and the 401
            // response is returned to the caller.
            if (refreshToken == null && !hasClientSecret) {
                accessToken = null
                false
            } else {
                // authenticate throws on failure, so true is returned only after a successful
                // token request.
                authenticate()
                true
            }
        } else true
    }

    private fun failAuthentication(e: AuthException): Nothing {
        // Only failures that happen while a refresh token is held are recorded for logout logging.
        if (refreshToken != null) {
            oAuthErrorHandler.lastError = e
        }
        throw e
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val authorizedRequest = authorizeRequest(chain)
        var response = chain.proceed(authorizedRequest.request)
        // At most one retry is made; a second 401 goes back to the caller.
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logger.debug("Unauthorized in intercept: message:  " + response.message)
            if (invalidateOrRefreshToken(authorizedRequest.accessTokenInRequest)) {
                // The first response body is closed before the request is sent again.
                response.body?.close()
                response = chain.proceed(authorizeRequest(chain).request)
            }
        }
        return response
    }

    private data class AuthorizedRequest(val request: Request, val accessTokenInRequest: String?)

    /**
     * Accumulates an application/x-www-form-urlencoded body in memory as name=value pairs joined
     * by &.
     */
    private class FormBodyBuilder {
        private val buffer = ByteArrayOutputStream()

        fun add(name: String, value: String?) {
            appendParameter(name, true, value, true)
        }

        fun appendParameter(inputName: String, encodeName: Boolean, inputValue: String?, encodeValue: Boolean) {
            // Rejecting null here makes a missing username, password or refresh token fail the
            // whole grant.
            if (inputValue == null) {
                throw NullPointerException("value")
            }
            if (buffer.size() > 0) {
                buffer.write('&'.code)
            }

            try {
                // Example: the value "a@b c" is encoded as "a%40b+c".
                val name = if (encodeName) URLEncoder.encode(inputName, "UTF-8") else inputName
                val value = if (encodeValue) URLEncoder.encode(inputValue, "UTF-8") else inputValue

                buffer.write(name.toByteArray(Charset.forName("UTF-8")))
                buffer.write('='.code)
                buffer.write(value.toByteArray(Charset.forName("UTF-8")))
            } catch (e: IOException) {
                // UnsupportedEncodingException from URLEncoder is an IOException; it is rethrown
                // unchecked.
                throw RuntimeException(e)
            }
        }

        fun toByteArray(): ByteArray {
            return buffer.toByteArray()
        }
    }

    companion object {
        private val logger = LogManager.TagLogger(TokenAuthInterceptor::class.java)
    }
}
