/*
 * Holds a four-byte MP login, built from four bytes or from an eight-character hex string, and
 * gives it back as bytes or as hex.
 */
package app.mp

import ch.ergon.android.util.ByteUtils

data class MpLogin
/**
 * Storing a List instead of a ByteArray gives the data class equals and hashCode based on content.
 */
private constructor(private val byteList: List<Byte>) {

  constructor(
      byte0: Byte,
      byte1: Byte,
      byte2: Byte,
      byte3: Byte
  ) : this(listOf(byte0, byte1, byte2, byte3))

  constructor(
      hexString: String
  ) : this(ByteUtils.hexToBytes(hexString).toList()) {
    // The length is checked only after hexToBytes has already converted the string.
    if (hexString.length != 4 * 2) {
      throw IllegalArgumentException("hexString must consist of ${4*2} hex characters")
    }
  }

  val bytes
    get() = byteList.toByteArray()

  val hexString
    get() = ByteUtils.encodeHex(bytes)

  companion object {
    @JvmField val DEFAULT = MpLogin(0x00, 0x00, 0x00, 0x00)
    @JvmField val ELEVATED = MpLogin(0x00, 0x00, 0x19, 0x19)
  }
}
