/*
 * IOException that carries the EEPROM bytes whose stored CRC32 did not match, wrapped in
 * EepromData, with both CRC values in its message.
 */
package app.mp

import app.eeprom.EepromData
import java.io.IOException

class EepromCrcException(val eepromData: EepromData, message: String) : IOException(message) {
  constructor(
      bytes: ByteArray,
      expectedCrc: String,
      actualCrc: String
  ) : this(
      EepromData(bytes),
      "Invalid CRC32. Expected=$expectedCrc, Actual=$actualCrc"
  )
}
