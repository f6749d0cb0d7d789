/*
 * Connects one NfcA tag for two uses: page access for NxpReaderWriter, which handles the memory
 * layout and CRCs, and the exchange of MP tunnel frames. Both go through the same transceive.
 * connectTag must come first: it stores the tag, clears the cached power state and attaches a new
 * PageAccess to the memory reader. queryProtocol caches the power state until reset or the next
 * connect, and readDataVersion takes its protocol version from that cache. sendRequests hands the
 * list to the tunnel, which sends each frame back through sendMpCommand.
 */
package app.providers

import app.device.config.ProtocolVersion
import app.device.eeprom.EepromAccess
import app.device.eeprom.EepromSector
import app.eeprom.EepromData
import app.mp.DeviceException
import app.mp.FailureMode
import app.mp.MpCommand
import app.mp.MpErrorException
import app.mp.MpRequest
import app.mp.MpRequestTunnel
import app.mp.MpResponse
import app.mp.NfcReaderWriter
import app.mp.NfcTag
import app.mp.PowerState
import app.mp.TagVendor
import app.mp.toMpResponse
import app.nxp.NxpReaderWriter
import app.protocol.ProtocolException
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.ergon.android.util.ByteUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Channel to a device behind an NfcA tag with the NFC Forum type 2 memory layout (see
 * [NxpReaderWriter]): READ (0x30) returns 4 pages, WRITE (0xA2) writes one page.
 *
 * MP tunnel frames (MpCommand) are sent with transceive as they are; they start with their 2-byte
 * length, so their first byte (0x00) tells them from the page commands.
 */
open class NfcAChannel(private val tunnel: MpRequestTunnel) : NfcReaderWriter {

    /**
     * Null until connectTag; until then every transceive throws DeviceException.
     */
    private var tag: NfcTag? = null
    /**
     * Power state from the last queryProtocol; null means it must be queried again.
     */
    private var powerState: PowerState? = null
    /**
     * One memory reader per channel; each connectTag attaches a fresh PageAccess to it.
     */
    private val memory = NxpReaderWriter()

    override val nfcTag: NfcTag?
        get() = tag

    /**
     * Open, so a subclass can report another vendor over the same pages and tunnel.
     */
    override val tagVendor: TagVendor
        get() = TagVendor.AMS

    override fun connectTag(nfcTag: NfcTag) {
        tag = nfcTag
        powerState = null
        // Attaching selects sector 0, the only sector PageAccess.setSector accepts.
        memory.attachMemoryAccess(PageAccess())
    }

    override fun reset() {
        // Only the cached power state is dropped; the tag stays connected.
        powerState = null
    }

    @Throws(IOException::class)
    override fun queryProtocol(): PowerState {
        val answer = transceive(MpCommand.buildInitCommand())
        // The answer must be exactly 5 bytes, and its first two bytes (big-endian) must give the
        // frame's own length of 5.
        if (answer.size != 5 || ByteBuffer.wrap(answer).short.toInt() != 5) {
            throw ProtocolException("Invalid answer to NFC protocol query: ${ByteUtils.encodeHex(answer)}")
        }
        // The fifth byte is the power state code, kept for readDataVersion.
        return PowerState.fromCode(answer[4]).also { powerState = it }
    }

    @Throws(IOException::class)
    override fun readDataVersion(): ProtocolVersion {
        // The protocol version comes from the power state, while the header and data versions come
        // from block 0; the layout version NxpReaderWriter reports is replaced.
        val protocolVersion = (powerState ?: queryProtocol()).protocolVersion
        val version = memory.readDeviceVersion()
        return ProtocolVersion(protocolVersion, version.headerVersion, version.dataVersion)
    }

    @Throws(IOException::class)
    override fun readEeprom(): EepromData = memory.readEeprom()

    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        memory.writeEeprom(oldEepromData, newEepromData)
    }

    @Throws(IOException::class)
    override fun sendRequests(requests: List<MpRequest>, mode: FailureMode): List<MpResponse> {
        return tunnel.sendRequests(requests, mode, this)
    }

    @Throws(IOException::class)
    override fun sendMpCommand(mpCommand: MpOperation, parameterBytes: ByteArray, mode: FailureMode): MpResponse {
        var answer = transceive(MpCommand.buildCommand(mpCommand, *parameterBytes))
        var polls = 0
        // While the device answers "delayed", the last answer is asked for again after 20 ms. Once
        // 20 re-asks still give a delayed answer, the 21st check throws error code 1, after at
        // least 400 ms of sleeping.
        while (MpCommand.fromFrame(answer) == MpCommand.MP_ANSWER_DELAYED) {
            if (++polls > MAX_POLLS) {
                throw MpErrorException.fromErrorCode(1)
            }
            Thread.sleep(POLL_DELAY_MS)
            answer = transceive(GET_LAST_MP_ANSWER)
        }
        return toMpResponse(answer, mode)
    }

    @Throws(IOException::class)
    private fun transceive(command: ByteArray): ByteArray {
        val current = tag ?: throw DeviceException("No tag connected")
        return current.transceive(command)
    }

    /** The tag's pages through READ and WRITE. */
    private inner class PageAccess : EepromAccess {
        /**
         * Each READ returns 16 bytes (4 pages) from the given page, and only the requested pages
         * are kept. For pages 4..9, the READ at 4 keeps all 16 bytes, and the READ at 8 keeps
         * min(16, 2*4) = 8 bytes, 24 bytes in all.
         */
        override fun read(startPage: Int, endPage: Int): ByteArray {
            val result = ByteArrayOutputStream()
            var page = startPage
            while (page <= endPage) {
                val pages = transceive(byteArrayOf(READ, page.toByte()))
                if (pages.size != READ_SIZE) {
                    throw ProtocolException("READ of page $page answered ${pages.size} bytes")
                }
                result.write(pages, 0, minOf(READ_SIZE, (endPage - page + 1) * PAGE_SIZE))
                page += READ_SIZE / PAGE_SIZE
            }
            return result.toByteArray()
        }

        override fun write(page: Int, data: ByteArray) {
            // data must be a whole number of 4-byte pages, otherwise copyOfRange throws; pages are
            // written one per WRITE in order.
            for (i in data.indices step PAGE_SIZE) {
                val answer = transceive(byteArrayOf(WRITE, (page + i / PAGE_SIZE).toByte()) + data.copyOfRange(i, i + PAGE_SIZE))
                // Each page must be answered by the single byte ACK, so a failure stops at the
                // first unacknowledged page and leaves the earlier pages written.
                if (answer.size != 1 || answer[0] != ACK) {
                    throw ProtocolException("WRITE of page ${page + i / PAGE_SIZE} not acknowledged")
                }
            }
        }

        override fun fastWrite(data: ByteArray) {
            throw UnsupportedOperationException("fastWrite is not supported over NfcA")
        }

        override fun setSector(sector: EepromSector) {
            if (sector != EepromSector.SECTOR_0) throw UnsupportedOperationException("Only sector 0 is reachable over NfcA")
        }
    }

    companion object {
        private const val PAGE_SIZE = 4
        private const val READ_SIZE = 16
        private const val READ: Byte = 0x30
        private const val WRITE: Byte = 0xA2.toByte()
        private const val ACK: Byte = 0x0A
        private const val MAX_POLLS = 20
        private const val POLL_DELAY_MS = 20L
        /**
         * A frame of length 4 starting with its 2-byte length (0, 4), so its first byte sets it
         * apart from the page commands.
         */
        private val GET_LAST_MP_ANSWER = byteArrayOf(0, 4, MpCommand.GET_LAST_MP_ANSWER.code, 1)
    }
}
