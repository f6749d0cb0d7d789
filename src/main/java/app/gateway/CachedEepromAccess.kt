package app.gateway

import app.device.eeprom.EepromAccess
import app.device.eeprom.EepromConfig
import app.device.eeprom.EepromSector
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import at.cisc.gatewaycommunicationlibrary.acl.WriteBlock
import ch.ergon.android.util.LogManager

/**
 * EEPROM access over the peripheral. Reads are served from one prefetched block when possible, and
 * writes can be queued and sent in one transaction.
 */
class CachedEepromAccess(private val blePeripheral: BLEPeripheral) : EepromAccess {
    companion object {
        private val log = LogManager.TagLogger(
            CachedEepromAccess::class.java
        )
        private val eepromStartPage: Short = EepromConfig.getInstance().startPage().toShort()

        /**
         * Passed as the length argument of readEeprom, so it must fit in a Short.
         */
        private val eepromEndPage = (EepromConfig.getInstance().size() + EepromSector.SECTOR_0.size()).toShort() // number of bytes to prefetch
    }

    var cachingWrites = false
        set(value) {
            if (field != value) {
                pendingWrites.clear() // get rid of any old cache contents because state changed
            }
            field = value
        }

    private var sector: EepromSector = EepromSector.SECTOR_0
    private var cachedEeprom = ByteArray(0)
    private var pendingWrites = ArrayList<WriteBlock>()


    /**
     * Read the EEPROM data starting at the start page into the cache in one call over Bluetooth.
     * This enables further read operations on subsections of the EEPROM to then be served from cache until
     * the cache is cleared because of writes.
     */
    private fun prefetchEeprom() {
        log.debug("Prefetching and caching %d EEPROM bytes starting at page %d", eepromEndPage, eepromStartPage)
        cachedEeprom = blePeripheral.readEeprom(eepromStartPage, eepromEndPage)
    }

    private fun clearCache() {
        if (cachedEeprom.isNotEmpty()) {
            log.debug("Clearing cached EEPROM data")
            cachedEeprom = ByteArray(0)
        }
    }

    private fun readCached(startPage: Int, length: Int): ByteArray? {
        // Pages are 4 bytes. For example, with eepromStartPage 4, start page 8 gives offset 16.
        val readOffset = (startPage - eepromStartPage) * 4
        val readEnd = readOffset + length
        // Any range not wholly inside the cache is a miss, so an empty cache misses every read of
        // at least one byte.
        return if (readOffset < 0 || readEnd > cachedEeprom.size) {
            null
        } else cachedEeprom.copyOfRange(readOffset, readEnd)
    }

    /**
     * Read requested amount of data from the given page. If cached data is available, it will be used,
     * otherwise a single read operation will directly be sent to the EEPROM.
     */
    override fun read(startPage: Int, endPage: Int): ByteArray {
        // Flush the writes so that any cached data being returned will be correct.
        flushWrites()

        // Both page bounds are inclusive: pages 2..5 give 4 pages, which is 16 bytes.
        val nContainedPages = endPage - startPage + 1
        val nReadBytes = nContainedPages * 4
        // The device page is the sector offset plus the sector-relative page.
        val blePage = (sector.pageOffset() + startPage).toShort()

        // Prefetch EEPROM when reading from the start page. This enables the caching mechanism.
        if (blePage == eepromStartPage && cachedEeprom.isEmpty()) {
            // Only a read that starts exactly at the EEPROM start page fills the cache; any other
            // first read goes to the device.
            prefetchEeprom()
        }

        // Try reading from cache
        val cachedBytes = readCached(blePage.toInt(), nReadBytes)
        if (cachedBytes != null) {
            log.debug("Returning %d bytes starting at page %d from cached EEPROM data", nReadBytes, startPage)
            return cachedBytes
        }

        log.debug("Reading %d bytes starting at page %d from device NXP EEPROM over ZIP-BT-NFC", nReadBytes, startPage)
        // A null result from readEeprom throws NullPointerException here.
        return blePeripheral.readEeprom(blePage, nReadBytes.toShort())!!
    }

    override fun fastWrite(data: ByteArray) {
        throw UnsupportedOperationException("fastWrite over ZIP-BT-NFC is not supported")
    }

    override fun setSector(sector: EepromSector) {
        this.sector = sector
    }

    // Queue the write, or send it right away when writes are not cached
    override fun write(page: Int, data: ByteArray) {
        // Invalidate cache since writing just happened
        clearCache()

        // Queue the write for the page within the current sector
        val blePage = sector.pageOffset() + page;
        // The queued block stores the absolute device page, so a later setSector call does not
        // move writes that are already queued.
        pendingWrites.add(WriteBlock(data, blePage));
        if (!cachingWrites) {
            // Flush immediately
            flushWrites()
        } else {
            log.debug("Cached write of %d bytes to NXP page %d", data.size, page)
        }
    }

    /**
     * Flush all pending EEPROM writes to the physical memory area. One transaction
     * will be used to write all the data.
     */
    fun flushWrites() {
        // With nothing queued, no Bluetooth call is made.
        if (pendingWrites.isEmpty()) {
            return
        }
        if (cachingWrites) {
            log.debug("Flushing %d write cache entries over ZIP-BT-NFC to device", pendingWrites.size)
        }
        try {
            blePeripheral.writeEeprom(pendingWrites)
        } finally {
            // Clear out any pending persist commands
            // Importantly, even if the write operation fails, we need to do this
            pendingWrites = ArrayList()
        }
    }
}
