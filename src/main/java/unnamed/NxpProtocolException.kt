/*
 * An IOException whose message prefixes the given text with a protocol-error tag.
 */
package unnamed

import java.io.IOException

class NxpProtocolException(message: String) : IOException("NXP protocol error: $message")
