package app.nxp

import app.device.config.ProtocolVersion
import app.device.eeprom.EepromAccess
import app.device.eeprom.EepromSector
import app.eeprom.EepromData
import app.mp.CrcUtil
import app.mp.DeviceException
import app.mp.EepromCrcException
import app.mp.TlvParser
import app.tag.EepromConfig
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock
import ch.ergon.android.util.ByteUtils
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Reads and writes the device data in the memory of a tag with the NFC Forum type 2 (NTAG)
 * layout, through a page access (the NFC tag itself, or a gateway). Page 3 is the capability
 * container (byte 2 = size of the data area / 8), the TLV area starts at page 4. Its proprietary
 * TLV (0xFD) lists the data blocks of the device by start page; each block runs up to the next one
 * (the last to the end of the data area) and ends with the CRC32 of its other bytes. The first 4
 * bytes of block 0 are the data version header (header version, 3-byte data version).
 */
class NxpReaderWriter {

    private var memoryAccess: EepromAccess? = null

    fun attachMemoryAccess(memoryAccess: EepromAccess) {
        this.memoryAccess = memoryAccess
        memoryAccess.setSector(EepromSector.SECTOR_0)
    }

    /** Writes go to the tag page by page and are read back by the caller to be sure of them. */
    fun isVerificationRequired(): Boolean = true

    fun releaseResources() {
        memoryAccess = null
    }

    @Throws(IOException::class)
    fun readDeviceVersion(): ProtocolVersion {
        val header = readBytes(readBlockLayout().first().first, 4)
        val headerVersion = ByteUtils.unsignedByteValue(header[0])
        header[0] = 0
        return ProtocolVersion(PROTOCOL_VERSION, headerVersion, ByteBuffer.wrap(header).int)
    }

    @Throws(IOException::class)
    fun readEeprom(): EepromData {
        val blocks = readBlockLayout().map { (address, length) -> EepromDataBlock(readBytes(address, length), address) }
        for (block in blocks) {
            val bytes = block.bytes
            try {
                CrcUtil.verifyCrc(bytes, bytes.size - 4, 0, bytes.size - 5)
            } catch (e: EepromCrcException) {
                // the exception carries all blocks at their addresses, as a read would give them
                throw EepromCrcException(EepromData(blocks), e.message ?: "Invalid CRC32")
            }
        }
        return EepromData(blocks)
    }

    @Throws(IOException::class)
    fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        for ((index, block) in newEepromData.blocks.withIndex()) {
            val bytes = block.bytes
            CrcUtil.writeCrc(bytes, bytes.size - 4, 0, bytes.size - 5)
            val oldBytes = oldEepromData?.blocks?.getOrNull(index)
                ?.takeIf { it.eepromOffset == block.eepromOffset }?.bytes
            var offset = 0
            while (offset < bytes.size) {
                val length = minOf(PAGE_SIZE, bytes.size - offset)
                if (!ByteUtils.isRangeEqual(oldBytes, bytes, offset, length)) {
                    access().write((block.eepromOffset + offset) / PAGE_SIZE,
                        bytes.copyOfRange(offset, offset + length).copyOf(PAGE_SIZE))
                }
                offset += PAGE_SIZE
            }
        }
    }

    /** Start address and length (CRC included) of each data block, in block index order. */
    @Throws(IOException::class)
    private fun readBlockLayout(): List<Pair<Int, Int>> {
        val cc = readBytes(CC_PAGE * PAGE_SIZE, PAGE_SIZE)
        val end = DATA_START + ByteUtils.unsignedByteValue(cc[2]) * 8
        val parser = TlvParser.parse(EepromConfig { offset, length -> readBytes(DATA_START + offset, length) })
        val entries = parser.parsedBlock?.entries
            ?: throw DeviceException("Tag has no proprietary TLV with the data blocks of the device")
        val starts = entries.map { it.pageAddress * PAGE_SIZE }.sorted()
        return entries.sortedBy { it.blockIndex }.map { entry ->
            val start = entry.pageAddress * PAGE_SIZE
            start to ((starts.firstOrNull { it > start } ?: end) - start)
        }
    }

    @Throws(IOException::class)
    private fun readBytes(address: Int, length: Int): ByteArray {
        val firstPage = address / PAGE_SIZE
        val lastPage = (address + length - 1) / PAGE_SIZE
        val pages = access().read(firstPage, lastPage)
        val skip = address % PAGE_SIZE
        if (pages.size < skip + length) {
            throw DeviceException("Read of pages $firstPage..$lastPage returned ${pages.size} bytes")
        }
        return pages.copyOfRange(skip, skip + length)
    }

    private fun access(): EepromAccess =
        memoryAccess ?: throw IllegalStateException("No memory access attached")

    companion object {
        /** Version of the memory layout described above. */
        const val PROTOCOL_VERSION = 1
        private const val PAGE_SIZE = 4
        private const val CC_PAGE = 3
        private const val DATA_START = 16
    }
}
