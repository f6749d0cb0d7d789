/*
 * Mutable holder of OAuth client configuration, user credentials and tokens. TokenAuthInterceptor
 * reads these values once, when it is constructed, so later changes here do not reach that
 * instance.
 */
package app.auth

class AuthSettings(
    var clientId: String,
    var clientSecret: String,
    val tokenEndpoint: String,
    val audience: String,
    val scope: String,
) {
    var username: String? = null
    var password: String? = null
    var refreshToken: String? = null
    var accessToken: String? = null
    var hasClientSecret = false


    fun clearCredentials() {
        username = null
        password = null
    }

    fun clearTokens() {
        refreshToken = null
        accessToken = null

    }
}
