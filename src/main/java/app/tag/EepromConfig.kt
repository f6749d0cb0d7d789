package app.tag

import java.io.IOException

/**
 * Reads bytes of the tag memory by byte offset from the start of its TLV area.
 */
fun interface EepromConfig {
    @Throws(IOException::class)
    fun readBytes(offset: Int, length: Int): ByteArray
}
