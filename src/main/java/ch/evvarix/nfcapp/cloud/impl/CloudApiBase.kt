package ch.evvarix.nfcapp.cloud.impl

import app.auth.AuthException
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudFailure
import ch.evvarix.nfcapp.cloud.CloudHttpException
import ch.evvarix.nfcapp.cloud.HttpCloudException
import ch.ergon.android.util.LogManager
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import retrofit2.Call
import retrofit2.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.HttpURLConnection

/**
 * Performs the HTTP calls to the cloud API.
 */
abstract class CloudApiBase {

    private val logger = LogManager.TagLogger(this::class.java)


    /**
     * Executes the supplied [call] using the supplied [authenticationErrorHandler] to handle
     * communication failures caused by an authentication error.
     * @param call the supplied REST API call.
     * @param authenticationErrorHandler optional handler to turn the error message into appropriate exception
     * @return the resulting [Response].
     * @throws CloudException depending on the error type.
     */
    protected fun <T> executeCall(
            call: Call<T>,
            authenticationErrorHandler: (Response<*>) -> CloudException = unauthorizedHandler
    ): Response<T> {
        // handleException always throws, so any exception from execute never yields a response
        // here.
        val response = try {
            call.execute()
        } catch (e: Exception) {
            handleException(e)
        }
        // handleCommunicationError always throws, so only successful responses are returned.
        if (!response.isSuccessful)
            handleCommunicationError(response, authenticationErrorHandler)
        return response
    }

    /**
     * Handle the specified communication error depending on the error code.
     *
     * @param response  the result.
     * @param authenticationErrorHandler optional handler to turn the error message into appropriate exception
     * @throws CloudException depending on the error type.
     */
    private fun handleCommunicationError(
            response: Response<*>,
            authenticationErrorHandler: (Response<*>) -> CloudException
    ) {

        // Falls back to the HTTP status message when the error body is missing or not parseable as
        // ErrorInfo. An empty errors list gives "" rather than null, so no fallback happens then.
        val errorMessage = extractErrorMessage(response) ?: response.message()
        logger.warn(
                "communication error: %s, %s, %s", response.code(), response.message(),
                errorMessage
        )

        // The negation makes this branch handle 401 and 403. onHttpError gets the code before the
        // handler's exception is thrown. 503 is checked only for non-auth errors.
        if (!isNotAuthError(response)) {
            onHttpError(response.code())
            throw authenticationErrorHandler(response)
        } else if (isServiceUnavailable(response)) {
            throw ServiceUnavailableException(response.code(), errorMessage)
        }

        // Every other failure, such as 404 or 500, ends here.
        throw HttpCloudException(response.code(), errorMessage)
    }

    /**
     * Checks whether the failure is not caused by an authentication problem (HTTP 401 or 403).
     *
     * @param response  the result.
     * @return true if not an authentication problem
     */
    private fun isNotAuthError(response: Response<*>): Boolean {
        return response.code() != HttpURLConnection.HTTP_UNAUTHORIZED && response.code() != HttpURLConnection.HTTP_FORBIDDEN
    }

    /**
     * Checks whether the service is unavailable (HTTP 503).
     *
     * @param response  the result.
     * @return true if the service is unavailable
     */
    private fun isServiceUnavailable(response: Response<*>): Boolean {
        return 503 == response.code()
    }


    /**
     * Handles exceptions from HTTP communication.
     *
     * @param exception the throwable.
     * @throws CloudException depending on the exception type.
     */
    private fun handleException(exception: Exception): Nothing {

        logger.warn("communication error: ", exception)
        exception.printStackTrace()

        when (exception) {
            is AuthException -> {
                // Called without a code, so the handler receives the default 0.
                onHttpError()
                throw CloudHttpException(exception.localizedMessage, exception.httpErrorCode)
            }
            is SocketTimeoutException -> {
                // A timeout has no server response and is reported with code 499.
                throw HttpCloudException(499, exception.localizedMessage)
            }
            is UnknownHostException -> {
                // An unresolvable host is reported as CloudFailure instead of the generic
                // CloudException.
                throw CloudFailure(exception.localizedMessage)
            }
            else -> {
                throw CloudException(exception.localizedMessage)
            }
        }
    }


    /**
     * Retrieves and formats the specified error message of a failed communication.
     *
     * @param response contains the error response.
     * @return a message that contains all related error information.
     */
    protected open fun extractErrorMessage(response: Response<*>): String? {
        // The OkHttp response body is one-shot, so the error body can only be read once.
        val errorJsonString = response.errorBody()?.string()
        val info = if (errorJsonString != null) {
            val mapper = ObjectMapper()
            try {
                // Unknown fields are ignored so extra server fields do not fail the parse.
                // Malformed JSON yields null.
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                mapper.readValue(errorJsonString, ErrorInfo::class.java)
            } catch (e: IOException) {
                null
            }
        } else null

        info ?: return null

        // Example: errors [{field "name", message "missing"}, {message "bad"}] give "field name
        // missing bad ". Each entry ends with a space.
        return info.errors.map {
            StringBuilder().apply {
                if (!it.field.isNullOrEmpty()) append("field ${it.field} ")
                if (!it.param.isNullOrEmpty()) append("param ${it.param} ")
                append(it.message)
                append(" ")
            }
        }.joinToString("")

    }

    /**
     * Clears the currently active session from the web service client.
     */
    abstract fun resetSession()

    /**
     * Called when a communication error occurs to take according action if applicable.
     * @param errorCode contains the HTTP error code. 0 if there was no error code.
     */
    protected abstract fun onHttpError(errorCode: Int = 0)


    companion object {

        // Default handler: CloudHttpException "Unauthorized" carrying the response's HTTP code.
        private val unauthorizedHandler: (Response<*>) -> CloudException =
                { response -> CloudHttpException("Unauthorized", response.code()) }

        val authenticationErrorHandler: (Response<*>) -> CloudException
                get() = unauthorizedHandler
    }

}
