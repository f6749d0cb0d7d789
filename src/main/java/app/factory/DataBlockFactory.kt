package app.factory

import app.block.DataBlock
import app.display.ByteBufferDataBlock

/**
 * Creates the data blocks of a configuration from the EEPROM bytes read from a device.
 */
class DataBlockFactory {
    fun createByteWrapper(bytes: ByteArray, eepromOffset: Int): DataBlock =
        ByteBufferDataBlock(eepromOffset).apply { setBytes(bytes) }
}
