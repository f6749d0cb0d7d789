/*
 * Parses a raw proprietary TLV into a total block count and a list of (block index, page address)
 * entries. Every byte is read unsigned, so 0xFF gives 255.
 */
package app.mp

import app.tlv.PageEntry
import ch.ergon.android.util.ByteUtils

class ProprietaryTlv @Throws(DeviceException::class) constructor(raw: ByteArray) {

    val blockCount: Int

    // block-index block-address - block-index block-address -  ....
    val entries: List<PageEntry>

    init {
        // At least 4 bytes are required; exactly 4 gives a block count with zero entries.
        if (raw.size < 4) {
            throw DeviceException("Proprietary Acme TLV is too short (${raw.size}). " +
                    "It must contain at least one data block page address.")
        }
        // index 2 is the total block count
        blockCount = ByteUtils.unsignedByteValue(raw[2])
        val list = ArrayList<PageEntry>()
        // byte pairs from index 3 on
        var i = 3
        // A trailing unpaired byte is ignored. Example: with size 8, pairs start at 3 and 5; i = 7
        // stops because 8 < 8 fails.
        while (i + 1 < raw.size) {
            val blockIndex = ByteUtils.unsignedByteValue(raw[i])
            val pageAddress = ByteUtils.unsignedByteValue(raw[i + 1])
            list.add(PageEntry(blockIndex, pageAddress))
            i += 2
        }
        entries = list
    }
    companion object
}
