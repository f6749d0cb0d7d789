package app.mp

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.protocol.ProtocolException
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import java.io.IOException

/**
 * Access to the connected NFC tag: protocol query, reading and writing of the EEPROM and MP commands.
 */
interface NfcReaderWriter {

    /**
     * Copied into configuration metadata and device state by DeviceConfigReader.
     */
    val tagVendor: TagVendor?

    /**
     * Get protocol query data of connected NFC tag.
     */
    @Throws(DeviceException::class, ProtocolQueryException::class, ProtocolException::class, UnsupportedTagException::class)
    fun queryProtocol(): PowerState

    /**
     * Get current connected tag.
     */
    val nfcTag: NfcTag?

    /**
     * Read the MP data version.
     */
    @Throws(IOException::class)
    fun readDataVersion(): ProtocolVersion

    /**
     * Read the tags EEPROM content.
     */
    @Throws(IOException::class)
    fun readEeprom(): EepromData

    /**
     * Write data to the tags EEPROM.
     */
    @Throws(IOException::class)
    fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData)

    /**
     * Connect to an NFC tag.
     */
    @Throws(TagConnectionException::class)
    fun connectTag(nfcTag: NfcTag)

    /**
     * Does nothing unless overridden.
     */
    fun reset() {}

    /**
     * Send all requests to the device in given sequential order.
     */
    @Throws(IOException::class)
    fun sendRequests(requests: List<MpRequest>, mode: FailureMode): List<MpResponse>

    /**
     * Send a single request to the device.
     */
    @Throws(IOException::class)
    fun sendMpCommand(mpCommand: MpOperation, parameterBytes: ByteArray, mode: FailureMode): MpResponse

    /**
     * Convenience wrapper that always uses FailureMode.FAIL and returns only the response data
     * bytes.
     */
    @Throws(IOException::class)
    fun sendMpCommandResponse(mpCommand: MpOperation, vararg parameterBytes: Byte): ByteArray {
        return sendMpCommand(mpCommand, parameterBytes, FailureMode.FAIL).data
    }

    /**
     * Whether configurations created for this tag get the NFC silence flag; false unless overridden.
     */
    val hasSilenceFlag: Boolean
        get() = false
}
