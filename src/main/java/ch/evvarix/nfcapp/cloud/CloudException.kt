package ch.evvarix.nfcapp.cloud

/**
 * A failed cloud call. Unchecked, so Java callers catch it without a throws clause. The HTTP
 * status code is null where the failure had none.
 */
open class CloudException(message: String?) : RuntimeException(message) {

    open val httpErrorCode: Int? = null

    val statusCode: Int?
        get() = httpErrorCode
}
