/*
 * Reads and writes a fixed 119-byte EEPROM area at address 0x34 over BLE, without reading any
 * version record from the device. Every write sends the full image as one block, and every read
 * checks its CRC.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.CrcUtil
import app.mp.MpCommand
import app.mp.TagStatus
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.ergon.android.util.LogManager.TagLogger
import com.google.common.collect.ImmutableList
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock

class PanasonicEepromAccessor(private val blePeripheral: BLEPeripheral) : EepromTagAccess {
    override fun readDeviceVersion(): ProtocolVersion {
        // No device access takes place; the default protocol version is always assumed.
        return ProtocolVersion.default
    }

    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        log.debug("Writing data to EEPROM")
        val newDeviceData = newEepromData.data
        require(newDeviceData.size == LEN) { "Length of new device data (" + newDeviceData.size +
                ") is not equal to data space (" + LEN + ")" }
        // Here the checksum position is given as 0 and the covered range as 4 to size-1, which
        // puts the checksum at the front rather than at the tail as in BleEepromAccessor;
        // readEeprom verifies the same layout.
        CrcUtil.writeCrc(newDeviceData, 0, 4, newDeviceData.size - 1)
        log.debug("Writing %d bytes at address 0x%X", newDeviceData.size, START_ADDRESS)
        // oldEepromData is ignored, so unchanged bytes are rewritten as well.
        val block = WriteBlock(newDeviceData, START_ADDRESS.toInt())
        this.blePeripheral.writeDataBlocks(ImmutableList.of<WriteBlock>(block))
    }

    override fun readEeprom(): EepromData {
        log.debug("Reading %d bytes at address 0x%X", LEN, START_ADDRESS)
        val deviceData = blePeripheral.readDataBlock(START_ADDRESS, LEN.toShort())!!
        CrcUtil.verifyCrc(deviceData, 0, 4, LEN - 1)
        return EepromData(deviceData, START_ADDRESS.toInt())
    }

    override fun getTunnelCommandLimit(mpTunnelCheckResult: TagStatus): Short {
        // Fixed at 16384 bytes, whatever the tunnel check result.
        return 0x4000
    }

    override fun encodeMpCommand(mpCommand: MpOperation, vararg parameterBytes: Byte): ByteArray {
        return MpCommand.buildCommand(mpCommand, *parameterBytes)
    }

    companion object {
        private val log: TagLogger = TagLogger(PanasonicEepromAccessor::class.java)

        private const val START_ADDRESS: Short = 0x34
        private const val LEN = 0x77
    }
}
