package ch.evvarix.nfcapp.profile

import java.nio.charset.Charset

/**
 * Encodes strings to the fixed-length byte fields of the device and back.
 */
enum class StringPropertyEncoderDecoder(private val charset: Charset) {
    ASCII(Charsets.US_ASCII), ISO_8859_1(Charsets.ISO_8859_1), UTF_8(Charsets.UTF_8);

    /** Returns null when the string can not be represented in this encoding. */
    fun encode(value: String, length: Int): ByteArray? {
        if (!charset.newEncoder().canEncode(value)) return null
        val bytes = value.toByteArray(charset)
        return if (bytes.size > length) bytes.copyOf(length) else bytes
    }

    /** Trailing blanks and zero bytes pad the field and are dropped. */
    fun decode(bytes: ByteArray): String = String(bytes, charset).trimEnd(' ', '\u0000')
}
