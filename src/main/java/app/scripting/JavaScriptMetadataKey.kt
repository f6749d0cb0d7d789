package app.scripting

/**
 * keyword is the global variable name that scripts and the validator see.
 */
enum class JavaScriptMetadataKey private constructor(
    val keyword: String
) {
    /**
     * Listed in propertyNames but never filled by DefaultJavaScriptMetadata.getMetadataValues.
     */
    DISPLAY_VALUE_PROPERTY_NAME("DISPLAY_VALUE"),

    // Is the power supply of the device active
    IS_DEVICE_POWERED("IS_DEVICE_POWERED"),

    // Does the configuration have a valid release code
    HAS_VALID_RELEASE_CODE("HAS_VALID_RELEASE_CODE"),

    // is debug mode active
    IS_DEBUG_MODE_ACTIVE("IS_DEBUG_MODE_ACTIVE"),

    // Cloud ID auth information
    EVVARIX_ID_EMAIL("EVVARIX_ID_EMAIL"),
    EVVARIX_USER_ID("EVVARIX_USER_ID"),
    EVVARIX_ID_ROLES("EVVARIX_ID_ROLES");
}
