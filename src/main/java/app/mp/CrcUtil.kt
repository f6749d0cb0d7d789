/*
 * Computes, writes and checks CRC32 checksums over an inclusive byte range of a raw buffer, with
 * the checksum kept as four big-endian bytes at a given position. writeCrc and verifyCrc both
 * delegate to computeCrc.
 */
package app.mp

import java.nio.ByteBuffer
import java.util.zip.CRC32

object CrcUtil {
  val filler = ByteArray(4) { 255.toByte() }

  @JvmStatic
  fun writeCrc(rawBytes: ByteArray, crcRelPos: Int, crcRelStart: Int, crcRelEnd: Int) {
    // The end index is inclusive, so start 4 and end 15 cover 12 bytes.
    val crc = computeCrc(rawBytes, crcRelStart, crcRelEnd - crcRelStart + 1)
    ByteBuffer.wrap(rawBytes, crcRelPos, 4).putInt(crc)
  }

  @JvmStatic
  fun computeCrc(rawBytes: ByteArray, offset: Int, length: Int): Int {
    val checksum = CRC32()
    checksum.update(rawBytes, offset, length)
    // CRC32.value is an unsigned 32-bit number in a Long, and toInt keeps its low 32 bits so it
    // compares equal to the Int read back with getInt.
    return checksum.value.toInt()
  }

  @JvmStatic
  fun verifyCrc(rawBytes: ByteArray, crcRelPos: Int, crcRelStart: Int, crcRelEnd: Int) {
    val computedCrc = computeCrc(rawBytes, crcRelStart, crcRelEnd - crcRelStart + 1)
    val storedCrc = ByteBuffer.wrap(rawBytes, crcRelPos, 4).getInt()

    if (computedCrc != storedCrc) {
      // The computed CRC is reported as expected and the stored one as actual, both in lowercase
      // hex without leading zeros.
      throw EepromCrcException(
          rawBytes,
          Integer.toHexString(computedCrc),
          Integer.toHexString(storedCrc),
      )
    }
  }
}
