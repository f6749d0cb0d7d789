package app.protocol

import java.io.IOException

/**
 * A tag answered a command with a frame that breaks the tag protocol (wrong length, NAK).
 */
class ProtocolException(message: String) : IOException(message)
