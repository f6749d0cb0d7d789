package ch.evvarix.nfcapp.model.raw

/**
 * The serial number of a device as stored in its memory. Shown as hex digits, formatted in
 * groups of four separated by '-'.
 */
class SerialNumber(bytes: ByteArray) {

    private val bytes: ByteArray = bytes.copyOf()

    /** The hex digits of the serial number, upper case. */
    val value: String = this.bytes.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }

    val formattedValue: String = value.chunked(4).joinToString("-")

    fun toByteArray(): ByteArray = bytes.copyOf()

    fun toDisplayString(): String = formattedValue

    override fun equals(other: Any?): Boolean = other is SerialNumber && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()

    override fun toString(): String = formattedValue

    companion object {
        /** Reads a serial number as written by [toDisplayString] or [value]; '-' separators are ignored. */
        @JvmStatic
        fun parse(text: String): SerialNumber {
            val digits = text.trim().replace("-", "")
            require(digits.length % 2 == 0 && digits.all { Character.digit(it, 16) >= 0 }) { "not a serial number: '$text'" }
            return SerialNumber(ByteArray(digits.length / 2) { digits.substring(it * 2, it * 2 + 2).toInt(16).toByte() })
        }
    }
}
