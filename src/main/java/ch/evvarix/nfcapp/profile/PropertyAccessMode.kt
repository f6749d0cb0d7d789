package ch.evvarix.nfcapp.profile

/**
 * Where a device property can be accessed: in the EEPROM only, in the EEPROM and through MP
 * commands (BOTH), or nowhere on the device (a value kept in the app only).
 */
enum class PropertyAccessMode {
    EEPROM, BOTH, NOT_ON_DEVICE;

    fun hasEepromAccess(): Boolean = this == EEPROM || this == BOTH

    fun hasOnlyEepromAccess(): Boolean = this == EEPROM

    fun hasMpAccess(): Boolean = this == BOTH

    fun isNotOnDevice(): Boolean = this == NOT_ON_DEVICE
}
