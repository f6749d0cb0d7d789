/*
 * Exception subclass that carries only a message string.
 */
package ch.evvarix.nfcapp.profile

class ProfileException(s: String) : Exception(s)
