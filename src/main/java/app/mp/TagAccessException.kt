package app.mp

import java.io.IOException

/**
 * Memory of the device could not be accessed through the tag (MP tunnel).
 */
class TagAccessException(message: String, cause: Throwable?) : IOException(message, cause)
