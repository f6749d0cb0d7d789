/*
 * A profile exception that carries a free-text message rather than a file name.
 */
package ch.evvarix.nfcapp.profile

class ProfileMessageException(message: String) : EepromOnlyParameterException(message)
