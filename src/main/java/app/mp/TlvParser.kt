/*
 * Collects type-length-value records read from an EEPROM until the 0xFE terminal byte, checking
 * the length and type of each record. Accepted records are appended to a raw byte stream and
 * indexed by type. The terminal copies the stream into buffer and parses any 0xFD record into
 * parsedBlock. parse drives the process by reading two header bytes from an EepromConfig and then
 * the whole record.
 */
package app.mp

import app.tag.EepromConfig
import ch.ergon.android.util.ByteUtils
import ch.ergon.android.util.LogManager
import java.io.ByteArrayOutputStream
import java.io.IOException

class TlvParser {
  private val rawStream = ByteArrayOutputStream()
  private val valuesByType = mutableMapOf<Byte, ByteArray>()

  private fun appendTerminal() {
    // 0xFE terminates the TLV list
    rawStream.write(byteArrayOf(-2))
    // buffer stays empty until the terminal is added, so isTerminated stays false while records
    // are still being collected.
    buffer = rawStream.toByteArray()
    parseBlock()
  }

  private fun parseBlock() {
    // Has a block TLV (type 0xFD) been supplied?
    if (!valuesByType.containsKey((-3).toByte())) {
      return
    }

    // If several 0xFD records arrive, the last one added wins, because valuesByType keeps one
    // entry per type.
    parsedBlock = ProprietaryTlv(valuesByType[(-3).toByte()]!!)
  }

  @Throws(IOException::class)
  fun addTlv(tlv: ByteArray) {
    if (tlv.isEmpty()) {
      throw IllegalArgumentException("TLV must not be empty")
    }

    if (isTerminated()) {
      throw IllegalStateException("Additional TLVs must not be added after TLV terminal byte.")
    }

    val type = tlv[0]
    // The terminal is a single byte with no length field, so it is handled before the size checks.
    if (type == (-2).toByte()) {
      logger.debug("Found TLV terminal byte 0x${ByteUtils.formatByteHex(type)}")
      return appendTerminal()
    }

    if (tlv.size < 2) {
      throw IllegalArgumentException("TLV raw data is too short (${tlv.size} bytes)")
    }

    val lengthIndicator = tlv[1]
    // The length byte is read as unsigned, so a length byte of 0x10 requires exactly 18 raw bytes
    // and 0xFF requires 257.
    if (tlv.size != 2 + (lengthIndicator.toInt() and 0xFF)) {
      throw IllegalArgumentException(
          "Raw data length ${tlv.size} for TLV with type 0x${ByteUtils.formatByteHex(type)} does not match expected length (${lengthIndicator.toInt() and 0xFF} + 2 bytes for type and value)")
    }

    if (type !in supportedTypes) {
      // Type 0x00 is found on an uninitialized EEPROM
      if (type == 0.toByte()) {
        throw FormattedArgumentException(
            "Device has uninitialized EEPROM. Unsupported TLV type 0x${ByteUtils.formatByteHex(type)}")
      }

      throw DeviceException("Unsupported TLV type 0x${ByteUtils.formatByteHex(type)}")
    }

    // The whole record is stored with its header, so the value starts at index 2.
    rawStream.write(tlv)
    valuesByType[type] = tlv
    logger.debug(
        "Found TLV with type 0x${ByteUtils.formatByteHex(type)} and length 0x${ByteUtils.formatByteHex(lengthIndicator)}")
  }

  fun isTerminated(): Boolean {
    val lastByte: Byte? = buffer.lastOrNull()
    return lastByte != null && lastByte == (-2).toByte()
  }

  var parsedBlock: ProprietaryTlv? = null
    private set

  var buffer = ByteArray(0)
    private set

  companion object {
    private val logger = LogManager.TagLogger(TlvParser::class.java)
    private val supportedTypes = listOf<Byte>(1, -3, 3)

    @Throws(IOException::class)
    fun parse(operations: EepromConfig): TlvParser {
      val parser = TlvParser()

      var offset = 0
      while (!parser.isTerminated()) {
        // Each pass reads the two header bytes at offset. For a record of length 5, offset moves
        // ahead by 7, and then the 7 bytes before the new offset are read in full.
        val tlv = operations.readBytes(offset, 2)
        if (tlv[0] == (-2).toByte()) {
          // offset is not moved for the terminal. addTlv marks the parser as terminated, and that
          // ends the loop.
          parser.addTlv(tlv)
        } else {
          val length = tlv[1].toInt() and 0xFF
          offset += 2 + length
          val fullTlv = operations.readBytes(offset - length - 2, length + 2)
          parser.addTlv(fullTlv)
        }
      }

      return parser
    }
  }
}
