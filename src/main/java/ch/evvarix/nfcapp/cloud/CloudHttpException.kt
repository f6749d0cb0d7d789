/*
 * A CloudException that carries an optional HTTP error code along with its message.
 */
package ch.evvarix.nfcapp.cloud

class CloudHttpException(message: String?, override val httpErrorCode: Int?) :
        CloudException(message)
