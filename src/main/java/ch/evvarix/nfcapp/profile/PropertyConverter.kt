/*
 * Converts a device property's raw value to the type it needs for cloud upload, picking a function
 * by the pair of the property's type and its cloud upload type. isConvertible lets callers check a
 * pair in advance, and convert throws IllegalStateException for any pair without an entry.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.raw.SerialNumber
import java.math.BigDecimal

class PropertyConverter {
    companion object {
        // Conversions from a device property type to a cloud upload base type.
        private val CONVERTERS = mapOf<Pair<PropertyType, BaseType>, (DeviceProperty, Any) -> Any>(
            (PropertyType.INTEGER to BaseType.REAL) to { p, v -> (v as BigDecimal).multiply(p.factor).add(p.offset).toDouble() },
            (PropertyType.REAL to BaseType.REAL) to { _, v -> (v as BigDecimal).toDouble() },
            (PropertyType.INTEGER to BaseType.BOOL) to { _, v -> (v as BigDecimal) > BigDecimal.ZERO },
            (PropertyType.INTEGER to BaseType.INT) to { _, v -> (v as BigDecimal).toLong() },
            (PropertyType.INTEGER to BaseType.TEXT) to { _, v -> (v as BigDecimal).toLong().toString() },
            (PropertyType.STRING to BaseType.TEXT) to { _, v -> v },
            (PropertyType.SERIAL to BaseType.TEXT) to { _, v -> (v as SerialNumber).formattedValue }
        )
    }

    fun isConvertible(from: PropertyType, to: BaseType) = (from to to) in CONVERTERS.keys

    /**
     * The value must already be of the class its pair expects, BigDecimal or SerialNumber, or the
     * cast throws ClassCastException.
     */
    fun convert(deviceProperty: DeviceProperty, deviceValue: Any) =
            CONVERTERS[deviceProperty.type to deviceProperty.cloudUploadType]
                ?.invoke(deviceProperty, deviceValue)
            ?: throw IllegalStateException("Property ${deviceProperty.name} : CloudUploadType ${deviceProperty.cloudUploadType} incompatible with propertyType ${deviceProperty.type}")
}
