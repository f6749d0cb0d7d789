package app.mp

/**
 * Type of the scanned tag.
 */
enum class TagVendor {
    /**
     * Stored into configuration metadata and DeviceState by DeviceConfigReader.
     */
    PANASONIC,
    AMS,
    NXP,
    NXP_DESFIRE,
    UNKNOWN
}
