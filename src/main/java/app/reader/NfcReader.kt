/*
 * Talks to an IsoDep tag with ISO 7816-4 APDUs, all sent through apdu, which requires status 90 00
 * and strips the status word. The device data is read and written as one fixed block, and MP
 * frames are wrapped in ENVELOPE commands by envelope. Unlike the NfcA channel, it keeps no power
 * state, and the data version is always the default. connectTag must be called before anything
 * else, or apdu throws.
 */
package app.reader

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.CrcUtil
import app.mp.DeviceException
import app.mp.FailureMode
import app.mp.MpCommand
import app.mp.MpRequest
import app.mp.MpRequestTunnel
import app.mp.MpResponse
import app.mp.NfcReaderWriter
import app.mp.NfcTag
import app.mp.PowerState
import app.mp.TagVendor
import app.mp.toMpResponse
import app.protocol.ProtocolException
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Channel to a device behind an IsoDep tag (Panasonic): ISO 7816-4 APDUs. The device data is one
 * block of 0x77 bytes at address 0x34, read with READ BINARY and written with UPDATE BINARY, with
 * the CRC32 of bytes 4.. in its first 4 bytes. MP tunnel frames (MpCommand) travel in the data of
 * an ENVELOPE command, the answer frame comes back as its response data.
 */
class NfcReader(private val tunnel: MpRequestTunnel) : NfcReaderWriter {

    private var tag: NfcTag? = null

    override val nfcTag: NfcTag?
        get() = tag

    override val tagVendor: TagVendor
        get() = TagVendor.PANASONIC

    override fun connectTag(nfcTag: NfcTag) {
        tag = nfcTag
    }

    @Throws(IOException::class)
    override fun queryProtocol(): PowerState {
        val answer = envelope(MpCommand.buildInitCommand())
        if (answer.size != 5) {
            throw ProtocolException("Invalid answer to NFC protocol query (${answer.size} bytes)")
        }
        return PowerState.fromCode(answer[4])
    }

    @Throws(IOException::class)
    override fun readDataVersion(): ProtocolVersion = ProtocolVersion.default

    @Throws(IOException::class)
    override fun readEeprom(): EepromData {
        // READ BINARY with P1 = 0, P2 = START_ADDRESS and Le = LEN asks for the 0x77 bytes at
        // 0x34.
        val data = apdu(byteArrayOf(0, READ_BINARY, 0, START_ADDRESS.toByte(), LEN.toByte()))
        if (data.size != LEN) {
            throw ProtocolException("READ BINARY answered ${data.size} of $LEN bytes")
        }
        // The CRC sits in bytes 0..3 and covers bytes 4 through LEN-1.
        CrcUtil.verifyCrc(data, 0, 4, LEN - 1)
        return EepromData(data, START_ADDRESS)
    }

    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        val data = newEepromData.data
        // A block of any other size is refused with IllegalArgumentException before anything is
        // sent.
        require(data.size == LEN) { "Length of new device data (${data.size}) is not equal to data space ($LEN)" }
        // The CRC is written into data's first 4 bytes before the whole block goes out.
        CrcUtil.writeCrc(data, 0, 4, LEN - 1)
        // UPDATE BINARY with Lc = LEN followed by the 0x77 data bytes.
        apdu(byteArrayOf(0, UPDATE_BINARY, 0, START_ADDRESS.toByte(), LEN.toByte()) + data)
    }

    @Throws(IOException::class)
    override fun sendRequests(requests: List<MpRequest>, mode: FailureMode): List<MpResponse> {
        return tunnel.sendRequests(requests, mode, this)
    }

    @Throws(IOException::class)
    override fun sendMpCommand(mpCommand: MpOperation, parameterBytes: ByteArray, mode: FailureMode): MpResponse {
        val answer = envelope(MpCommand.buildCommand(mpCommand, *parameterBytes))
        return toMpResponse(answer, mode)
    }

    /**
     * Case-4 APDU: Lc is the frame size, and the trailing Le of 0 asks for a response of up to 256
     * bytes.
     */
    @Throws(IOException::class)
    private fun envelope(frame: ByteArray): ByteArray =
        apdu(byteArrayOf(0, ENVELOPE, 0, 0, frame.size.toByte()) + frame + byteArrayOf(0))

    /** Sends an APDU; returns its response data when the status word is 90 00. */
    @Throws(IOException::class)
    private fun apdu(command: ByteArray): ByteArray {
        val current = tag ?: throw DeviceException("No tag connected")
        val response = current.transceive(command)
        if (response.size < 2) {
            throw ProtocolException("APDU response without status word")
        }
        // The status word is the last two bytes, read big-endian and masked to unsigned. For
        // example, ...6A 82 gives 0x6A82, which is rejected.
        val status = ByteBuffer.wrap(response, response.size - 2, 2).short.toInt() and 0xFFFF
        if (status != 0x9000) {
            // command[1] is the INS byte, so the message names the command that failed.
            throw ProtocolException(String.format("APDU 0x%02X failed with status %04X", command[1], status))
        }
        return response.copyOf(response.size - 2)
    }

    companion object {
        private const val READ_BINARY: Byte = 0xB0.toByte()
        private const val UPDATE_BINARY: Byte = 0xD6.toByte()
        private const val ENVELOPE: Byte = 0xC2.toByte()
        private const val START_ADDRESS = 0x34
        private const val LEN = 0x77
    }
}
