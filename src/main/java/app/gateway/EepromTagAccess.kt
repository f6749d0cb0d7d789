/*
 * Common contract for the per-vendor EEPROM accessors: version read, full image read and write,
 * tunnel command limit and MP command encoding.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.TagStatus
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import java.io.IOException

interface EepromTagAccess {

    @Throws(IOException::class)
    fun readDeviceVersion(): ProtocolVersion?

    @Throws(IOException::class)
    fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData)

    @Throws(IOException::class)
    fun readEeprom(): EepromData?

    fun getTunnelCommandLimit(mpTunnelCheckResult: TagStatus): Short

    fun encodeMpCommand(mpCommand: MpOperation, vararg parameterBytes: Byte): ByteArray

    /**
     * These defaults suit accessors with nothing to verify or release; NxpEepromAccessor overrides
     * both.
     */
    fun isVerificationRequired(): Boolean {
        return false
    }

    fun releaseResources() {}
}
