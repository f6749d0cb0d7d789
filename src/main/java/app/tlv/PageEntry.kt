package app.tlv

/**
 * One entry of the proprietary TLV: the index of a data block and the tag page it starts at.
 */
data class PageEntry(val blockIndex: Int, val pageAddress: Int)
