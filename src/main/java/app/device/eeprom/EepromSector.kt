package app.device.eeprom

/**
 * Sector of the NXP tag memory; pages are addressed within the selected sector.
 */
enum class EepromSector(private val pageOffset: Int, private val size: Int) {
    /** The user memory and configuration pages (1 KiB). */
    SECTOR_0(0, 1024);

    /** Page address of the first page of the sector. */
    fun pageOffset(): Int = pageOffset

    /** Size of the sector in bytes. */
    fun size(): Int = size
}
