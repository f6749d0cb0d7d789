package app.eeprom

import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock
import com.google.common.io.BaseEncoding

/**
 * The device data held in the tag EEPROM: one or more blocks of bytes, each with the EEPROM
 * address of its first byte. [data] is the bytes of all blocks in order.
 */
class EepromData(blocks: List<EepromDataBlock>) {

    constructor(data: ByteArray) : this(data, 0)

    constructor(data: ByteArray, startAddress: Int) : this(listOf(EepromDataBlock(data, startAddress)))

    val blocks: List<EepromDataBlock> = blocks.toList()

    val data: ByteArray
        get() = blocks.fold(ByteArray(0)) { all, block -> all + block.bytes }

    override fun toString(): String = "EepromData(${blocks.size} blocks, ${data.size} bytes)"
}

/**
 * A hex dump of the blocks, 16 bytes a line, each line starting with its EEPROM address.
 */
fun EepromData.dumpLines(): List<String> = blocks.flatMap { block ->
    block.bytes.toList().chunked(16).mapIndexed { line, bytes ->
        String.format("%04X: %s", block.eepromOffset + line * 16,
            BaseEncoding.base16().withSeparator(" ", 2).encode(bytes.toByteArray()))
    }
}
