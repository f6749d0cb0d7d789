/*
 * Adapts NxpReaderWriter to the EepromTagAccess contract, forwarding version, read, verification
 * and release calls. Memory access is routed through the CachedEepromAccess attached at
 * construction, and writes are buffered in that cache and sent in one flush.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.MpCommand
import app.mp.TagStatus
import app.nxp.NxpReaderWriter
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import java.io.IOException

class NxpEepromAccessor(private val nxpReaderWriter: NxpReaderWriter, private val memoryAccess: CachedEepromAccess) :
    EepromTagAccess {

    init {
        // Attached before any other call, so every reader/writer operation goes through this
        // cache.
        nxpReaderWriter.attachMemoryAccess(memoryAccess)
    }

    @Throws(IOException::class)
    override fun readDeviceVersion(): ProtocolVersion {
        return nxpReaderWriter.readDeviceVersion()
    }

    override fun isVerificationRequired(): Boolean {
        return nxpReaderWriter.isVerificationRequired()
    }

    override fun releaseResources() {
        nxpReaderWriter.releaseResources()
    }

    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        with(memoryAccess) {
            // Caching is switched off in finally even when the write throws; flushWrites is then
            // skipped, so only a completed write is flushed.
            cachingWrites = true
            try {
                nxpReaderWriter.writeEeprom(oldEepromData, newEepromData)
                flushWrites()
            } finally {
                cachingWrites = false
            }
        }
    }

    @Throws(IOException::class)
    override fun readEeprom(): EepromData {
        return nxpReaderWriter.readEeprom()
    }

    override fun getTunnelCommandLimit(mpTunnelCheckResult: TagStatus): Short {
        // Unlike the fixed limits of the BLE accessors, this limit comes from the tag reported by
        // the tunnel check.
        return mpTunnelCheckResult.tag.maxTunnelCommandSize.toShort()
    }

    override fun encodeMpCommand(mpCommand: MpOperation, vararg parameterBytes: Byte): ByteArray {
        return MpCommand.buildCommand(mpCommand, *parameterBytes)
    }

}
