package ch.evvarix.nfcapp.cloud.impl

import app.auth.AuthSettings
import app.auth.LogoutEventListener
import app.auth.TokenAuthInterceptor
import ch.evvarix.nfcapp.cloud.CloudEnvironment
import ch.evvarix.nfcapp.cloud.CloudService
import app.device.config.AppInstanceId

/**
 * Hands out cached API clients that use the current session. Every login method mutates the one
 * shared oAuthSettings instance.
 */
class CloudApiProvider<T>(
        private val cloudEnvironment: CloudEnvironment,
        private val oAuthSettings: AuthSettings,
        private val basePath: String,
        private val apiClass: Class<T>,
        private val oAuthErrorHandler: LogoutEventListener) : CloudServiceCache<T>() {

    /**
     * `null` means services are built without an auth interceptor.
     */
    private var session: TokenAuthInterceptor? = null

    val accessToken: String?
        get() = session?.accessToken

    val refreshToken: String?
        get() = session?.refreshToken

    /**
     * Creates an instance of a web service client that uses the specified [correlationId] to fill the HTTP header of the requests.
     * @param correlationId the unique identifier or `null` if requests sent through the service instance should not
     * contain a correlation ID.
     * @return the instance of a service.
     */
    override fun createService(correlationId: AppInstanceId?): T {
        // The session is captured when the service is built. A cached service keeps that
        // interceptor, which is why every login method clears the cache.
        return buildService(
                cloudEnvironment.clientApiUrl + basePath,
                apiClass,
                buildInterceptors(session, correlationId),
                cloudEnvironment
        )
    }


    /**
     * Sets the client credentials to the supplied parameters and clears
     * the existing session if available.
     *
     * @param clientId client identifier.
     * @param clientSecret client secret identifier.
     */
    fun loginWithClientCredentials(clientId: String,
                                   clientSecret: String,
                                   cloudClientApiConnector: CloudService
    ) {
        clearCache()
        // Only the client ID and secret are set. Username, password and tokens stay as they were.
        val authSettings = applyClientCredentials(clientId, clientSecret)
        session = TokenAuthInterceptor(authSettings,
                cloudEnvironment,
                cloudClientApiConnector,
                oAuthErrorHandler)
    }


    /**
     * Sets the current user and password to the supplied parameters and clears
     * the existing session if available.
     *
     * @param username user identifier.
     * @param password user secret.
     */
    fun loginWithPassword(username: String?,
                          password: String?,
                          cloudClientApiConnector: CloudService
    ) {
        clearCache()
        val authSettings = applyPassword(username, password)
        session = TokenAuthInterceptor(authSettings,
                cloudEnvironment,
                cloudClientApiConnector,
                oAuthErrorHandler)
    }


    /**
     * Clears the stored credentials and tokens, enables the client secret and clears
     * the existing session if available.
     */
    fun loginAnonymously(cloudClientApiConnector: CloudService
    ) {
        clearCache()
        // Credentials and tokens are cleared and the client secret is enabled before the session
        // is built from the shared settings.
        oAuthSettings.clearCredentials()
        oAuthSettings.clearTokens()
        oAuthSettings.hasClientSecret = true
        session = TokenAuthInterceptor(oAuthSettings,
                cloudEnvironment,
                cloudClientApiConnector,
                oAuthErrorHandler)
    }

    /**
     * Restores a web service client session for the supplied access- and refresh-tokens by setting the internal state
     * with the supplied credentials parameters and clearing the existing session if available.
     *
     * If accessToken is set to `null`, the session is cleared.
     *
     * @param accessToken access token.
     * @param refreshToken refresh token.
     */
    fun restoreSession(accessToken: String?,
                       refreshToken: String?,
                       cloudConnector: CloudApiBase) {
        clearCache()
        // A null access token leaves no session, and the refresh token is then ignored. Services
        // created later carry no auth interceptor.
        session = if (accessToken != null) {
            val authSettings = applyAccessToken(accessToken, refreshToken)
            TokenAuthInterceptor(authSettings, cloudEnvironment, cloudConnector, oAuthErrorHandler)
        } else {
            null
        }
    }

    /**
     * Add client credentials to the current settings instance.
     *
     * @param clientId client identifier.
     * @param clientSecret client secret.
     * @return the settings instance.
     */
    private fun applyClientCredentials(clientId: String, clientSecret: String): AuthSettings {
        // Mutates the shared settings and returns that same instance.
        with(oAuthSettings) {
            this.clientId = clientId
            this.clientSecret = clientSecret
        }

        return oAuthSettings
    }

    /**
     * Add password credentials to this settings instance.
     *
     *
     * All prior stored tokens are cleared.
     *
     * @param username resource owner username.
     * @param password resource owner password.
     * @return the settings instance.
     */
    private fun applyPassword(username: String?, password: String?): AuthSettings {
        with(oAuthSettings) {
            // Tokens are cleared before the new username and password are stored, and the client
            // secret is disabled.
            hasClientSecret = false
            clearTokens()
            this.username = username
            this.password = password
        }

        return oAuthSettings
    }

    /**
     * Add access and refresh tokens to this settings instance.
     *
     * All prior stored credentials are cleared.
     *
     * @param accessToken the access token.
     * @param refreshToken the refresh token, may be `null` in case of refresh not required.
     * @return the settings instance.
     */
    private fun applyAccessToken(accessToken: String, refreshToken: String?): AuthSettings {
        with(oAuthSettings) {
            // Credentials are cleared before the tokens are stored. The refresh token may be null.
            clearCredentials()
            this.accessToken = accessToken
            this.refreshToken = refreshToken
        }

        return oAuthSettings
    }
}
