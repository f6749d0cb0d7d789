package ch.evvarix.nfcapp.profile

/**
 * Raised when no loaded device profile fits the device (its header and data version).
 */
class UnsupportedDeviceException(message: String) : Exception(message)
