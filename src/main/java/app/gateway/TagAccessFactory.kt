/*
 * Chooses the EEPROM accessor for a tag by its vendor; vendors other than NXP, AMS and Panasonic
 * are rejected with UnsupportedOperationException.
 */
package app.gateway

import app.mp.TagVendor
import app.nxp.NxpReaderWriter

class TagAccessFactory(private val nxpReaderWriter: NxpReaderWriter) {
    fun createAccessor(tag: BleNfcTag): EepromTagAccess {
        return when (tag.nfcType) {
            TagVendor.NXP -> {
                // Each NXP tag gets its own cache, attached to the one shared NxpReaderWriter.
                val accessor = CachedEepromAccess(tag.blePeripheral)
                NxpEepromAccessor(nxpReaderWriter, accessor)
            }

            TagVendor.AMS -> BleEepromAccessor(tag.blePeripheral)
            TagVendor.PANASONIC -> PanasonicEepromAccessor(tag.blePeripheral)
            else -> throw UnsupportedOperationException("Unsupported nfc tag type " + tag.nfcType)
        }
    }

}
