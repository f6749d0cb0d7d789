package app.providers

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.CrcUtil
import app.mp.DeviceException
import app.mp.FailureMode
import app.mp.MpCommand
import app.mp.MpErrorException
import app.mp.MpRequest
import app.mp.MpRequestTunnel
import app.mp.MpResponse
import app.mp.MpTunnelException2
import app.mp.NfcReaderWriter
import app.mp.NfcTag
import app.mp.PowerState
import app.mp.TagVendor
import app.mp.TlvParser
import app.protocol.ProtocolException
import app.tag.EepromConfig
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.evvarix.nfcapp.model.eeprom.EepromDataBlock
import ch.ergon.android.util.ByteUtils
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Channel to a device behind an NfcA tag with the NFC Forum type 2 memory layout: 4-byte pages,
 * READ (0x30) returns 4 pages, WRITE (0xA2) writes one page. Page 3 is the capability container
 * (byte 2 = size of the data area / 8), the TLV area starts at page 4. Its proprietary TLV (0xFD)
 * lists the data blocks of the device by start page; each block runs up to the next one (the last
 * to the end of the data area) and ends with the CRC32 of its other bytes. The first 4 bytes of
 * block 0 are the data version header (header version, 3-byte data version).
 *
 * MP tunnel frames (MpCommand) are sent with transceive as they are; they start with their 2-byte
 * length, so their first byte (0x00) tells them from the page commands.
 */
open class NfcAChannel(private val tunnel: MpRequestTunnel) : NfcReaderWriter {

    private var tag: NfcTag? = null
    private var powerState: PowerState? = null

    override val nfcTag: NfcTag?
        get() = tag

    override val tagVendor: TagVendor
        get() = TagVendor.AMS

    override fun connectTag(nfcTag: NfcTag) {
        tag = nfcTag
        powerState = null
    }

    override fun reset() {
        powerState = null
    }

    @Throws(IOException::class)
    override fun queryProtocol(): PowerState {
        val answer = transceive(MpCommand.buildInitCommand())
        if (answer.size != 5 || ByteBuffer.wrap(answer).short.toInt() != 5) {
            throw ProtocolException("Invalid answer to NFC protocol query: ${ByteUtils.encodeHex(answer)}")
        }
        return PowerState.fromCode(answer[4]).also { powerState = it }
    }

    @Throws(IOException::class)
    override fun readDataVersion(): ProtocolVersion {
        val protocolVersion = (powerState ?: queryProtocol()).protocolVersion
        val firstBlock = readBlockLayout().first()
        val header = readBytes(firstBlock.first, 4)
        val headerVersion = ByteUtils.unsignedByteValue(header[0])
        header[0] = 0
        return ProtocolVersion(protocolVersion, headerVersion, ByteBuffer.wrap(header).int)
    }

    @Throws(IOException::class)
    override fun readEeprom(): EepromData {
        val blocks = readBlockLayout().map { (address, length) ->
            val bytes = readBytes(address, length)
            CrcUtil.verifyCrc(bytes, length - 4, 0, length - 5)
            EepromDataBlock(bytes, address)
        }
        return EepromData(blocks)
    }

    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        for ((index, block) in newEepromData.blocks.withIndex()) {
            val bytes = block.bytes
            CrcUtil.writeCrc(bytes, bytes.size - 4, 0, bytes.size - 5)
            val oldBytes = oldEepromData?.blocks?.getOrNull(index)
                ?.takeIf { it.eepromOffset == block.eepromOffset }?.bytes
            writeBytes(block.eepromOffset, bytes, oldBytes)
        }
    }

    @Throws(IOException::class)
    override fun sendRequests(requests: List<MpRequest>, mode: FailureMode): List<MpResponse> {
        return tunnel.sendRequests(requests, mode, this)
    }

    @Throws(IOException::class)
    override fun sendMpCommand(mpCommand: MpOperation, parameterBytes: ByteArray, mode: FailureMode): MpResponse {
        var answer = transceive(MpCommand.buildCommand(mpCommand, *parameterBytes))
        var polls = 0
        while (MpCommand.fromFrame(answer) == MpCommand.MP_ANSWER_DELAYED) {
            if (++polls > MAX_POLLS) {
                throw MpErrorException.fromErrorCode(1)
            }
            Thread.sleep(POLL_DELAY_MS)
            answer = transceive(GET_LAST_MP_ANSWER)
        }
        return when (val type = MpCommand.fromFrame(answer)) {
            MpCommand.MP_ANSWER -> MpCommand.parseAnswer(answer)
            MpCommand.MP_ANSWER_ERROR -> {
                val errorCode = MpCommand.readStatusCode(answer)
                if (mode == FailureMode.RETURN_ERROR) MpResponse.fromErrorCode(errorCode)
                else throw MpErrorException.fromErrorCode(errorCode)
            }
            MpCommand.PROTOCOL_ERROR -> throw MpTunnelException2.fromErrorCode(MpCommand.readStatusCode(answer))
            else -> throw MpTunnelException2.fromUnsupportedAnswer(type)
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
        val result = ByteArray(length)
        var done = 0
        while (done < length) {
            val page = (address + done) / PAGE_SIZE
            val skip = (address + done) % PAGE_SIZE
            val pages = transceive(byteArrayOf(READ, page.toByte()))
            if (pages.size != READ_SIZE) {
                throw ProtocolException("READ of page $page answered ${pages.size} bytes")
            }
            val count = minOf(READ_SIZE - skip, length - done)
            System.arraycopy(pages, skip, result, done, count)
            done += count
        }
        return result
    }

    /** Writes the pages of [bytes] (starting at a page boundary) that differ from [oldBytes]. */
    @Throws(IOException::class)
    private fun writeBytes(address: Int, bytes: ByteArray, oldBytes: ByteArray?) {
        var offset = 0
        while (offset < bytes.size) {
            val length = minOf(PAGE_SIZE, bytes.size - offset)
            if (!ByteUtils.isRangeEqual(oldBytes, bytes, offset, length)) {
                val page = bytes.copyOfRange(offset, offset + length).copyOf(PAGE_SIZE)
                val answer = transceive(byteArrayOf(WRITE, ((address + offset) / PAGE_SIZE).toByte()) + page)
                if (answer.size != 1 || answer[0] != ACK) {
                    throw ProtocolException("WRITE of page ${(address + offset) / PAGE_SIZE} not acknowledged")
                }
            }
            offset += PAGE_SIZE
        }
    }

    @Throws(IOException::class)
    private fun transceive(command: ByteArray): ByteArray {
        val current = tag ?: throw DeviceException("No tag connected")
        return current.transceive(command)
    }

    companion object {
        private const val PAGE_SIZE = 4
        private const val READ_SIZE = 16
        private const val CC_PAGE = 3
        private const val DATA_START = 16
        private const val READ: Byte = 0x30
        private const val WRITE: Byte = 0xA2.toByte()
        private const val ACK: Byte = 0x0A
        private const val MAX_POLLS = 20
        private const val POLL_DELAY_MS = 20L
        private val GET_LAST_MP_ANSWER = byteArrayOf(0, 4, MpCommand.GET_LAST_MP_ANSWER.code, 1)
    }
}
