package app.display

import ch.evvarix.nfcapp.model.raw.SerialNumber
import java.io.Serializable
import java.math.BigDecimal

/**
 * The property values in DeviceConfiguration are wrapped inside DevicePropertyValue objects.
 * An undefined value carries no property value; a defined value must be a String, a
 * SerialNumber or a BigDecimal.
 */
data class DevicePropertyValue(val propertyValue: Any?, val isDirty: Boolean, val isUndefined: Boolean) : Serializable {

    init {
        // An undefined entry must carry null; a null value with isUndefined false is allowed.
        if (isUndefined && propertyValue != null) {
            throw IllegalArgumentException("Undefined values cannot have a value")
        }
        validate(propertyValue)
    }

    companion object ValueTypeChecker {

        private val supportedTypes: Array<Class<*>> = arrayOf(String::class.java, SerialNumber::class.java, BigDecimal::class.java)

        private fun validate(value: Any?) {
            if (value == null) {
                return
            }
            // isInstance also accepts subclasses of the supported types.
            val isSupported = supportedTypes.any { clazz -> clazz.isInstance(value) }
            require(isSupported) { "Unsupported object class " + value.javaClass.name }
        }
    }
}
