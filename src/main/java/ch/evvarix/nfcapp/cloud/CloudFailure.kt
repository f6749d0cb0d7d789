/*
 * A CloudException subtype that carries only a message string.
 */
package ch.evvarix.nfcapp.cloud

class CloudFailure(message: String) : CloudException(message)
