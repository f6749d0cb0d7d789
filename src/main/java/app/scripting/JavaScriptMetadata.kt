package app.scripting

import app.device.config.DeviceConfiguration

interface JavaScriptMetadata {
    /**
     * The validator declares these names to JSHint as predefined globals.
     */
    val propertyNames: List<String>

    /**
     * Builds a map of metadata keyword -> scripting-ready value for the given configuration.
     */
    fun getMetadataValues(configuration: DeviceConfiguration): Map<String, Any>
}
