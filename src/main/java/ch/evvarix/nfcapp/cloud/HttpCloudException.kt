package ch.evvarix.nfcapp.cloud

/**
 * The cloud answered with an HTTP error status (or a timeout, reported as 499).
 */
open class HttpCloudException(override val httpErrorCode: Int, message: String?) : CloudException(message)
