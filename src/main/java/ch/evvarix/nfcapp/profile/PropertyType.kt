package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.raw.SerialNumber
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer

/**
 * Type of a device property value as stored on the device (big-endian).
 */
enum class PropertyType {
    INTEGER, REAL, STRING, SERIAL;

    /** Turns the raw bytes of a property into its value: BigDecimal, String or SerialNumber. */
    fun extractData(bytes: ByteArray, signed: Boolean, stringEncoderDecoder: StringPropertyEncoderDecoder): Any = when (this) {
        INTEGER -> BigDecimal(if (signed) BigInteger(bytes) else BigInteger(1, bytes))
        REAL -> if (bytes.size == 4) BigDecimal(ByteBuffer.wrap(bytes).float.toString()) else BigDecimal.valueOf(ByteBuffer.wrap(bytes).double)
        STRING -> stringEncoderDecoder.decode(bytes)
        SERIAL -> SerialNumber(bytes)
    }

    companion object {
        fun contains(name: String?): Boolean = values().any { it.name == name }
    }
}
