/*
 * Names the point an offset is counted from; fromCode maps 1 and 4 to their entries and every
 * other code to block data start.
 */
package ch.evvarix.nfcapp.profile

enum class OffsetReference {
    RELATIVE_TO_EEPROM_START,
    RELATIVE_TO_BLOCK_HEADER_START,
    RELATIVE_TO_BLOCK_DATA_START;

    companion object {
        @JvmStatic
        fun fromCode(dhv: Int): OffsetReference {
            return when(dhv) {
                1 -> RELATIVE_TO_EEPROM_START
                4 -> RELATIVE_TO_BLOCK_HEADER_START
                else -> RELATIVE_TO_BLOCK_DATA_START
            }
        }
    }
}
