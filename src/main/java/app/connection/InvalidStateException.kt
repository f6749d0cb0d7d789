/*
 * Unchecked exception that carries only a message and no cause.
 */
package app.connection

class InvalidStateException(message: String) : RuntimeException(message)
