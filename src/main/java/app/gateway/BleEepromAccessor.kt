/*
 * Reads and writes a device's EEPROM data area through a BLE peripheral, learning where that area
 * lies from a version record read off the device. The first read of that record parses both a
 * ProtocolVersion and an EepromDataRange. The range is stored in dataRange, and every later read
 * or write uses its start address and length. Writes stamp a CRC into the new image, compare it
 * with the old image in 32-byte chunks and send only the changed chunks, addressed in 4-byte block
 * units.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.CrcUtil
import app.mp.FormattedArgumentException
import app.mp.MpCommand
import app.mp.TagStatus
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.ergon.android.util.ByteUtils
import ch.ergon.android.util.LogManager.TagLogger
import com.google.common.util.concurrent.Uninterruptibles
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.min

class BleEepromAccessor(private val blePeripheral: BLEPeripheral) : EepromTagAccess {
    /**
     * Set only inside readDeviceVersionFromEeprom on a successful parse; each later successful
     * version read overwrites it.
     */
    private lateinit var dataRange: EepromDataRange

    @Throws(IOException::class)
    override fun readDeviceVersion(): ProtocolVersion {
        // Up to five attempts with a 500 ms pause after each failed one, so a device that never
        // answers costs about 2.5 s before the IOException. A null result means a read or
        // transport failure and is retried; the uninitialized-EEPROM exception and a parse failure
        // are thrown from the helper and end the loop at once.
        for (i in 0..4) {
            log.debug("Reading device version from EEPROM over converter (retry %s/%s)", i + 1, 5)
            val version = readDeviceVersionFromEeprom()
            if (version != null) {
                log.debug("Device version read from EEPROM over converter: %s", version)
                return version
            }
            // Guava's sleep ignores interrupts while waiting and sets the thread's interrupt flag
            // again afterwards.
            Uninterruptibles.sleepUninterruptibly(500, TimeUnit.MILLISECONDS)
        }
        log.debug("Failed to read device version from EEPROM over converter in 5 retries")
        throw IOException("Failed to read device version from EEPROM over converter in 5 retries")
    }

    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        val oldDeviceData = oldEepromData?.data ?: ByteArray(0)
        val newDeviceData = newEepromData.data
        // The size check needs dataRange, so this may trigger a version read from the device
        // first.
        ensureDataRange()
        require(newDeviceData.size == dataRange.dataLength.toInt()) {
            ("Length of new device data (" + newDeviceData.size
                    + ") is not equal to data space (" + dataRange.dataLength + ")")
        }

        // The old image's CRC is recomputed only when it is at least as long as the data area, so
        // an empty old image (as when oldEepromData is null) is left as is; stamping both images
        // the same way lets an unchanged image compare equal at its checksum bytes.
        if (oldDeviceData.size >= dataRange.dataLength) {
            CrcUtil.writeCrc(oldDeviceData, oldDeviceData.size - 4, 0, oldDeviceData.size - 5)
        }
        // The checksum occupies the last four bytes and covers bytes 0 to size-5; it must be
        // written before the diff, or the tail chunk would be compared with a stale value.
        CrcUtil.writeCrc(newDeviceData, newDeviceData.size - 4, 0, newDeviceData.size - 5)
        writeChangedBlocks(oldDeviceData, newDeviceData)
    }

    @Throws(IOException::class)
    override fun readEeprom(): EepromData {
        ensureDataRange()
        // Peripheral addresses count 4-byte blocks, so a start address of 0x40 becomes block 16.
        val blockAddress = (dataRange.startAddress / 4).toShort()
        log.debug("Reading %d bytes at block %d", dataRange.dataLength, blockAddress)
        // The read length is the whole data area; a null answer from the peripheral throws
        // NullPointerException here.
        val deviceData = blePeripheral.readDataBlock(blockAddress, dataRange.dataLength)!!
        // Checks the same tail CRC layout that writeEeprom stamps.
        CrcUtil.verifyCrc(deviceData, deviceData.size - 4, 0, deviceData.size - 5)
        return EepromData(deviceData, dataRange.startAddress.toInt())
    }

    override fun getTunnelCommandLimit(mpTunnelCheckResult: TagStatus): Short {
        // Fixed at 252 bytes for this transport; the tunnel check result is not consulted.
        return 0xFC
    }

    override fun encodeMpCommand(mpCommand: MpOperation, vararg parameterBytes: Byte): ByteArray {
        return MpCommand.buildCommand(mpCommand, *parameterBytes)
    }

    /**
     * Walks the new image in 32-byte chunks and keeps those that differ from the old image. With
     * startAddress 64 and 70 bytes of data, chunks start at offsets 0, 32 and 64 and go to blocks
     * 16, 24 and 32. The last chunk holds only 6 bytes because end is capped at the data size.
     */
    private fun buildChangedBlocks(oldDeviceData: ByteArray, newDeviceData: ByteArray): List<WriteBlock> {
        val blocksToWrite: MutableList<WriteBlock> = ArrayList()
        val blockSize = 32
        var offset = 0
        while (offset < newDeviceData.size) {
            val end = min(offset + blockSize, newDeviceData.size)
            if (!ByteUtils.isRangeEqual(oldDeviceData, newDeviceData, offset, blockSize)) {
                val block2Write = newDeviceData.copyOfRange(offset, end)
                val blockIndex = (dataRange.startAddress + offset) / 4
                val writeBlock = WriteBlock(block2Write, blockIndex)
                log.debug(
                    "%d bytes at block %d have changed and will be written",
                    block2Write.size,
                    (dataRange.startAddress + offset) / 4
                )
                blocksToWrite.add(writeBlock)
            }
            offset += blockSize
        }
        return blocksToWrite
    }

    @Throws(IOException::class)
    private fun ensureDataRange() {
        // If the version read throws, dataRange stays uninitialized and the next call tries again.
        if (!::dataRange.isInitialized) {
            // dataRange is set as a side effect here, beware
            readDeviceVersion()
        }
    }

    private fun readDeviceVersionFromEeprom(): ProtocolVersion? {
        val bytesDDV: ByteArray?

        try {
            bytesDDV = blePeripheral.readDDVFromEEPROM()
        } catch (e: IOException) {
            if (e is NFCChipException) {
                val nfcChipException = e
                // This chip error code is reported as uninitialized EEPROM and is not retried: the
                // exception is thrown from the catch block, so nothing in this method catches it.
                // All other IOExceptions become a null result.
                if (nfcChipException.errorCode == 0x17) {
                    throw FormattedArgumentException("Device has uninitialized EEPROM. DHV 0x00")
                }
            }

            log.debug("Failed to read device version from EEPROM over converter: %s", e)
            return null
        }

        if (bytesDDV == null) {
            log.debug("Received null when reading device version from EEPROM over converter")
            return null
        }

        val deviceVersion = DeviceVersionParser.parseDeviceVersion(bytesDDV, log)
        val deviceDataRange = deviceVersion?.second
        // A record that parses to null throws IllegalStateException here instead of returning
        // null, so readDeviceVersion does not retry it.
        dataRange = checkNotNull(deviceDataRange) { "EEPROM data range could not be determined." }
        return deviceVersion?.first
    }

    private fun writeChangedBlocks(oldDeviceData: ByteArray, newDeviceData: ByteArray) {
        val start = dataRange.startAddress
        val startBlock = (start / 4)
        val blockSize = 4
        // len counts 4-byte blocks and only feeds the log message; the actual chunks come from
        // buildChangedBlocks.
        val len = newDeviceData.size / blockSize
        log.debug("Writing data to EEPROM (%d blocks starting at block 0x%02X)", len, startBlock)
        val blocksToWrite = buildChangedBlocks(oldDeviceData, newDeviceData)
        // All changed chunks go to the peripheral in one call; when nothing changed, an empty list
        // is passed.
        blePeripheral.writeDataBlocks(blocksToWrite)
    }

    companion object {
        private val log = TagLogger(BleEepromAccessor::class.java)
    }
}
