package ch.evvarix.nfcapp.profile

/**
 * Raised when a profile file can not be read or is not valid.
 */
open class EepromOnlyParameterException @JvmOverloads constructor(message: String, cause: Throwable? = null) : Exception(message, cause)
