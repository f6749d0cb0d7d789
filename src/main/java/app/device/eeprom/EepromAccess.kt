package app.device.eeprom

import java.io.IOException

/**
 * Page access (4-byte pages) to the memory of an NXP tag, directly or through a gateway.
 */
interface EepromAccess {
    /** Reads the pages [startPage, endPage] of the selected sector. */
    @Throws(IOException::class)
    fun read(startPage: Int, endPage: Int): ByteArray

    /** Writes whole pages starting at [page] of the selected sector. */
    @Throws(IOException::class)
    fun write(page: Int, data: ByteArray)

    /** Writes through the tag's fast write command (a whole SRAM block). */
    @Throws(IOException::class)
    fun fastWrite(data: ByteArray)

    fun setSector(sector: EepromSector)
}
