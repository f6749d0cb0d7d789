package ch.evvarix.nfcapp.model.eeprom

/**
 * A block of EEPROM bytes together with the EEPROM address of its first byte.
 */
class EepromDataBlock(bytes: ByteArray, val eepromOffset: Int) {
    private val data = bytes.copyOf()

    val bytes: ByteArray get() = data.copyOf()
}
