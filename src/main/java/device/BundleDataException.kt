package device

/**
 * A configuration object could not be restored from its bundle.
 */
class BundleDataException(message: String, cause: Throwable) : RuntimeException(message, cause)
