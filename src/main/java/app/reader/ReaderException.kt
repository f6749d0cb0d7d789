package app.reader

import java.io.IOException

/**
 * A channel could not set up its reader on the tag.
 */
class ReaderException(message: String, cause: Throwable? = null) : IOException(message, cause)
