/*
 * Decodes TLV-encoded records from the device. The version record yields a ProtocolVersion and the
 * EEPROM data range, and the MP tunnel check result yields a TagStatus. Each function turns any
 * parsing failure into one outcome: null for the version record and IOException for the tunnel
 * result.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.mp.PowerState
import app.mp.TagLockState
import app.mp.TagStatus
import at.cisc.gatewaycommunicationlibrary.utils.TLVParser
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.ergon.android.util.LogManager.TagLogger
import java.io.IOException
import java.math.BigInteger

object DeviceVersionParser {
    fun parseDeviceVersion(bytes: ByteArray, log: TagLogger): Pair<ProtocolVersion, EepromDataRange>? {
        try {
            val parsedData = TLVParser.parseTLVData(bytes)
            // Protocol and header version are read big-endian, while the three fields below are
            // reversed first, i.e. stored little-endian; BigInteger reads all of them as signed
            // two's complement. For example, length bytes 40 00 become 00 40, which is 64.
            val protocolVersion = BigInteger(parsedData[ConverterParameter.PROTOCOL_VERSION.code]).toInt()
            val headerVersion = BigInteger(parsedData[ConverterParameter.HEADER_VERSION.code]).toInt()
            val deviceVersionNumber =
                BigInteger(parsedData[ConverterParameter.DATA_VERSION.code]!!.reversedArray()).toInt()
            val eepromDataLength =
                BigInteger(parsedData[ConverterParameter.EEPROM_DATA_LENGTH.code]!!.reversedArray()).toShort()
            val eepromStartAddress =
                BigInteger(parsedData[ConverterParameter.EEPROM_START_ADDRESS.code]!!.reversedArray()).toShort()

            return ProtocolVersion(protocolVersion, headerVersion, deviceVersionNumber) to
                EepromDataRange(eepromStartAddress, eepromDataLength, headerVersion)
        } catch (e: Exception) {
            log.debug("Failed to parse device version: %s", bytes)
            return null
        }
    }

    @Throws(IOException::class)
    fun parseMpTunnelCheckResult(bytes: ByteArray): TagStatus {
        try {
            val mpTunnelCheckResult = TLVParser.parseTLVData(bytes)
            val mpTunnelState =
                TagLockState.values()[mpTunnelCheckResult[MessageType.MP_TUNNEL_STATE.code]!![0].toInt()]
            val serialNumberBytes = mpTunnelCheckResult[MessageType.SERIES_NUMBER.code]
            val serialNumber = if (serialNumberBytes != null) SerialNumber(serialNumberBytes) else null
            val nfcProtocolQueryResultParsed =
                TLVParser.parseTLVData(mpTunnelCheckResult[MessageType.NFC_PROTOCOL_QUERY_RESULT.code])
            val protocolVersion = nfcProtocolQueryResultParsed[LegacyParameter.PROTOCOL_VERSION.code]
            val powerState = PowerState.fromCode(protocolVersion!![0])

            return TagStatus(mpTunnelState, powerState, serialNumber)
        } catch (e: Exception) {
            throw IOException("Can not parse MP Tunnel Check Result")
        }
    }

}
