package app.mp

import java.io.IOException

/**
 * A connection to the tag could not be opened.
 */
class TagConnectionException(message: String, cause: Throwable?) : IOException(message, cause)
