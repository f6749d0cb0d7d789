package app.mp

import java.io.IOException

/**
 * Base of the exceptions raised while tunneling MP requests to the device.
 */
open class TunnelBaseException(message: String?, cause: Throwable?) : IOException(message, cause)
