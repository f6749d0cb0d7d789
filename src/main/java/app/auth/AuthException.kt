/*
 * Runtime exception for authentication failures, optionally carrying the HTTP status code of a
 * rejected token request.
 */
package app.auth

class AuthException : RuntimeException {

    var httpErrorCode: Int? = null
        private set

    internal constructor(msg: String) : super(msg)

    constructor(httpErrorCode: Int, msg: String) : super(msg) {
        this.httpErrorCode = httpErrorCode
    }

    constructor(cause: Exception) : super(cause)
}
