package app.scripting

import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyType
import java.math.BigDecimal

/**
 * Resolves property values and assembles the flat map of values passed into JavaScript.
 *
 * Resolution order: values from the precedence map take precedence; if absent, the value is read
 * from the configuration. Both paths can yield no value, hence the nullable collection element type.
 */
class PropertyValueResolver(
    private val javascriptMetadata: JavaScriptMetadata
) {

    fun resolveValue(
        deviceProperty: DeviceProperty,
        precedenceValues: Map<DeviceProperty, Any?>,
        fallbackConfiguration: DeviceConfiguration
    ): Any? {
        // A stored precedence value always wins; a missing key (or a null value) falls back to the
        // configuration, which may itself yield null.
        return precedenceValues[deviceProperty] ?: fallbackConfiguration.getPropertyValue(deviceProperty)
    }

    // Builds the property map without any precedence values
    fun buildDefaultPropertyMap(deviceProperties: Set<DeviceProperty>, configuration: DeviceConfiguration): Map<String, Any?> =
        buildPropertyMap(deviceProperties, emptyMap(), configuration)

    /**
     * Builds a map of property name -> scripting-ready value for the given properties, merged with the
     * application metadata values.
     *
     * When a property is present in [deviceValues] it takes precedence over the value of the [configuration].
     */
    fun buildPropertyMap(
        deviceProperties: Set<DeviceProperty>,
        deviceValues: Map<DeviceProperty, Any?>,
        configuration: DeviceConfiguration
    ): Map<String, Any?> {
        // Unordered map. A property whose value resolves to null is still stored under its name
        // with a null value.
        val values: MutableMap<String, Any?> = HashMap()
        // BigDecimal.toPlainString avoids exponent notation, so 1E+3 becomes "1000". Other values
        // pass through unchanged, apart from SerialNumber, which is unwrapped to its string.
        deviceProperties.forEach { deviceProperty ->
            val property = resolveValue(deviceProperty, deviceValues, configuration).let {
                // Convert 8-byte integer values to their plain string representation
                if (deviceProperty.type == PropertyType.INTEGER && deviceProperty.length == 8) (it as BigDecimal?)?.toPlainString() else it
            }.let {
                // convert SerialNumber to its string representation
                if (it is SerialNumber) it.value else it
            }
            values[deviceProperty.name] = property
        }

        // Puts all JavaScript metadata to the dictionary
        val metadataValues = javascriptMetadata.getMetadataValues(configuration)
        // Metadata is written after the properties, so a property named like a metadata keyword is
        // overwritten by the metadata value.
        values.putAll(metadataValues)
        return values
    }
}
