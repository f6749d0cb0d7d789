/*
 * Wraps a tunnel failure cause and message as a TunnelBaseException.
 */
package app.mp

class TunnelException(message: String?, cause: Throwable?) : TunnelBaseException(message, cause)
