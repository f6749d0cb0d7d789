package app.device.config

/**
 * Flags given to a configuration when it is created for a tag.
 */
enum class ConfigurationFlag {
    /** The tag supports the NFC silence value of the properties. */
    NFC_SILENCE_FLAG
}
