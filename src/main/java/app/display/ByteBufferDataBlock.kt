/*
 * Keeps a private copy of one EEPROM block's bytes in a ByteBuffer and translates between those
 * bytes and typed property values. A property's place in the block is its address minus the
 * block's EEPROM offset. Reads copy property.length bytes from that place and hand them to the
 * property type for decoding. Writes dispatch on the property type to the number, real, serial or
 * string encoders. The buffer starts empty, so setBytes must supply the block contents before any
 * read or write of real data can succeed.
 */
package app.display

import app.block.DataBlock
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import ch.evvarix.nfcapp.profile.StringPropertyEncoderDecoder
import java.math.BigDecimal
import java.nio.ByteBuffer

/**
 * An EEPROM data block that stores properties using ByteBuffers. This class abstracts the binary
 * form used to access EEPROM data from the actual values returned by parsing the attribute.
 *
 */
class ByteBufferDataBlock(private val eepromOffset: Int) : DataBlock {

    /**
     * Starts as a zero-length buffer, so until setBytes replaces it, any access of one or more
     * bytes fails with a buffer bounds exception.
     */
    private var buffer = ByteArray(0).copyAndWrap()

    override fun readValue(property: DeviceProperty): Any? {
        require(property.accessMode.hasEepromAccess())
        val bytes = ByteArray(property.length)
        // Relative bulk get: the position is moved to the property's index first, and if fewer
        // than property.length bytes remain, a BufferUnderflowException is thrown rather than a
        // short read.
        val bufferIndex = getBufferIndex(property)
        buffer.position(bufferIndex)
        buffer[bytes]
        return property.type.extractData(bytes, property.isSigned, property.stringEncoderDecoder)
    }

    override fun getBytes(): ByteArray {
        // Returns the buffer's backing array itself, so callers see later writes, and their
        // changes to the array reach this block.
        return buffer.array()
    }

    override fun getEepromOffset(): Int {
        return eepromOffset
    }

    override fun writeValue(property: DeviceProperty, value: Any?) {
        require(property.accessMode.hasEepromAccess())
        // Property types other than the four handled below are ignored without error.
        when (property.type) {
            PropertyType.REAL -> writeReal(property, value)
            PropertyType.INTEGER -> writeNumber(property, value)
            PropertyType.SERIAL -> {
                if (value !is SerialNumber) {
                    val valueString = (if (value != null) value.javaClass.simpleName else "null")
                    throw IllegalArgumentException(
                        "Value of property "
                                + property.name
                                + " is expected to be of type SerialNumber, but is of type "
                                + valueString
                                + " with value "
                                + value
                    )
                }
                // Unlike the number writers, this uses a relative put, so it writes as many bytes
                // as the serial number's array holds, not property.length.
                buffer.position(getBufferIndex(property))
                buffer.put(value.toByteArray())
            }
            PropertyType.STRING -> writeString(getBufferIndex(property), value.toString(), property.length, property.stringEncoderDecoder)
            else -> {}
        }
    }

    override fun setBytes(value: ByteArray) {
        // The caller's array is copied, so later changes to it do not reach this block.
        buffer = value.copyAndWrap()
    }

    private fun getBufferIndex(property: DeviceProperty): Int {
        // Example: address 0x110 in a block with offset 0x100 gives index 0x10; an address below
        // the offset fails the check with an IllegalStateException.
        val bufferIndex = property.address - getEepromOffset()
        check(bufferIndex >= 0) {
            String.format(
                "Property '%s' has illegal EEPROM address (0x%x). Addresses must be greater than global EEPROM offset (0x%x)",
                property.name, property.address, getEepromOffset()
            )
        }
        return bufferIndex
    }

    /**
     * Writes a number of the property's length at the property's position in the buffer.
     * The length may only be 1, 2, 4 or 8 bytes.
     *
     */
    private fun writeNumber(property: DeviceProperty, value: Any?) {
        if (value !is BigDecimal) {
            val valueString = (if (value != null) value.javaClass.simpleName else "null")
            throw IllegalArgumentException(
                ("Value of property "
                        + property.name
                        + " is expected to be of type Number, but is of type "
                        + valueString
                        + " with value "
                        + value)
            )
        }
        // Absolute puts leave the buffer position untouched and use ByteBuffer's default
        // big-endian order, so 258 with length 2 becomes the bytes 0x01 0x02. BigDecimal narrowing
        // drops any fraction and keeps only the low bits, so 300 with length 1 is stored as 44.
        when (property.length) {
            1 -> buffer.put(getBufferIndex(property), value.toByte())
            2 -> buffer.putShort(getBufferIndex(property), value.toShort())
            4 -> buffer.putInt(getBufferIndex(property), value.toInt())
            8 -> buffer.putLong(getBufferIndex(property), value.toLong())
            else -> throw RuntimeException("Illegal number length " + property.length + " of " + property.name)
        }
    }

    private fun writeReal(property: DeviceProperty, value: Any?) {
        if (value !is BigDecimal) {
            val valueString = (if (value != null) value.javaClass.simpleName else "null")
            throw IllegalArgumentException(
                ("Value of property "
                        + property.name
                        + " is expected to be of type Number, but is of type "
                        + valueString
                        + " with value "
                        + value)
            )
        }
        // Only length 4 selects a float; every other length writes an 8-byte double.
        if (property.length == 4) {
            buffer.putFloat(getBufferIndex(property), value.toFloat())
        } else {
            buffer.putDouble(getBufferIndex(property), value.toDouble())
        }
    }

    /**
     * Writes the string, encoded to the given length, at the given position in the buffer.
     * Nothing is written if the encoder returns null.
     *
     */
    private fun writeString(position: Int, string: String, length: Int, stringPropertyEncoderDecoder: StringPropertyEncoderDecoder) {
        val encodedString = stringPropertyEncoderDecoder.encode(string, length)
        if (encodedString != null) {
            // Relative put from the property's index; the number of bytes written is whatever the
            // encoder returned, not necessarily the length it was given.
            buffer.position(position)
            buffer.put(encodedString)
        }
    }

    override fun toString(): String {
        return String.format("%s:", ByteBufferDataBlock::class.java.simpleName)
    }

    private companion object ByteBufferFactory {

        /**
         * Returns a ByteBuffer for this array. The array is copied for internal usage.
         *
         * @return a wrapping ByteBuffer
         */
        private fun ByteArray.copyAndWrap(): ByteBuffer {
            val copy = copyOf(size)
            return ByteBuffer.wrap(copy)
        }
    }
}
