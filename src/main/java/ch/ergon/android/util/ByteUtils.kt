package ch.ergon.android.util

import com.google.common.base.CharMatcher
import com.google.common.io.BaseEncoding
import java.util.Locale
import kotlin.math.min

/**
 * This class contains utility methods for byte arrays.
 */
object ByteUtils {

    /**
     * Converts this byte array to a hex string using capital letters.
     */
    @JvmStatic
    fun ByteArray.toHexString(): String = encodeHex(this)

    /**
     * Writes the unsigned given [value] to the [data] at the [offset] with a size of [nbytes]. The most significant byte is written first, the
     * least significant byte is written last.
     */
    @JvmStatic
    fun writeBigEndian(data: ByteArray, value: Int, offset: Int, nbytes: Int) {
        var remainingValue = value
        // Fills from the last byte backwards, so bits beyond nbytes*8 are dropped. For example,
        // 0x1234 with nbytes 3 gives 00 12 34.
        for (i in offset + nbytes - 1 downTo offset) {
            data[i] = (remainingValue and 0xff).toByte()
            // ushr shifts in zeros, so a negative value fills the leading bytes with 0xff and not
            // its sign.
            remainingValue = remainingValue ushr 8
        }
    }

    /**
     * Converts a given value to a [ByteArray] of [nbytes] length. The [value] must be a positive integer and can maximal occupy [nbytes]. The most
     * significant byte is written first, the least significant byte is written last.
     */
    @JvmStatic
    fun toBigEndianBytes(value: Int, nbytes: Int): ByteArray {
        val result = ByteArray(nbytes)
        writeBigEndian(result, value, 0, nbytes)
        return result
    }

    /**
     * Converts a [ByteArray] to a unsigned integer.
     */
    @JvmStatic
    fun readBigEndianUnsigned(data: ByteArray, offset: Int, nbytes: Int): Int {
        var result: Int = 0
        // Bytes are read most significant first, so 01 02 gives 258. Four bytes with a first byte
        // of 0x80 or more give a negative Int, and any bytes past four shift out earlier ones.
        for (i in offset until (offset + nbytes)) {
            result = (result shl 8) or data[i].unsignedByte()
        }
        return result
    }

    /**
     * Transforms a hex string to a byte array. The whitespaces and linesepararators are ignored.
     *
     * @param hexString an even length string with with only the numbers 0, 1, 2, 3,  4, 5, 6, 7, 8, 9, a, b, c, d, e, f upper or lower case
     * @returns a byte array created from a hex string
     * @throws IllegalArgumentException if the string does not contain an even number of hex digits or contains invalid characters
     */
    @JvmStatic
    fun hexToBytes(hexString: String): ByteArray {
        // Whitespace is stripped and the digits upper-cased because base16() only decodes capital
        // digits. Locale.US keeps the case mapping independent of the device locale.
        val hexEncoding = CharMatcher.whitespace().removeFrom(hexString)
        return BaseEncoding.base16().decode(hexEncoding.uppercase(Locale.US))
    }

    /**
     * Maps a byte to its unsigned integer value.
     */
    private fun toUnsignedInt(unsignedByte: Byte): Int = (unsignedByte.toInt() and 0xff)

    /**
     * Maps a byte array to unsigned byte values.
     */
    @JvmStatic
    fun toUnsignedIntList(unsignedBytes: ByteArray): List<Int> = unsignedBytes.map { toUnsignedInt(it) }

    /**
     * Converts an unsigned byte to a signed byte.
     */
    private fun toSignedByte(unsignedByte: Int): Byte = unsignedByte.toByte()

    /**
     * Checks if a given range of a data (offset, length) is the same between two device data buffers.
     */
    @JvmStatic
    fun isRangeEqual(oldDeviceData: ByteArray?, newDeviceData: ByteArray?, offset: Int, length: Int): Boolean {
        // A null buffer on either side, including both, counts as not equal.
        if (oldDeviceData == null || newDeviceData == null) return false

        // Buffers of different size only fail when the range runs past the end of either one.
        // Equal sizes skip this check.
        if (newDeviceData.size != oldDeviceData.size &&
            ((offset + length) > oldDeviceData.size || (offset + length) > newDeviceData.size)) {
            return false
        }

        // The range is capped at the buffer end, so for equal-size buffers only the part inside
        // the data is compared.
        for (pos in offset until min(offset + length, newDeviceData.size)) {
            if (oldDeviceData[pos] != newDeviceData[pos]) {
                return false
            }
        }

        return true
    }

    @JvmStatic
    fun formatByteHex(value: Byte): String = String.format("%02X", value)

    @JvmStatic
    fun encodeHex(bytes: ByteArray): String = BaseEncoding.base16().encode(bytes)

    @JvmStatic
    fun Byte.unsignedByte() : Int = (toInt() and 0xFF)

    /**
     * Maps a signed byte to its unsigned integer value.
     */
    @JvmStatic
    fun unsignedByteValue(signedByteValue: Byte): Int =
        (signedByteValue.toInt() and 0xff)

    @JvmStatic
    fun unsignedShortValue(signedShortValue : Short) : Int =
            (signedShortValue.toInt() and 0xffff)

    /**
     * Maps unsigned byte values to a byte array.
     */
    fun toByteArray(unsignedBytes: List<Int>): ByteArray = unsignedBytes.map { toSignedByte(it) }.toByteArray()
}
