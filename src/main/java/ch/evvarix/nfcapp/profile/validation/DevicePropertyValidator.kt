/*
 * Checks one DeviceProperty, using the device profile only to name it in a message. Each failed
 * rule adds its own violation, and any failure makes the result false.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.PropertyType
import javax.validation.ConstraintValidator
import javax.validation.ConstraintValidatorContext

/**
 * Checks one property: where it is stored and that its length fits its type.
 */
class DevicePropertyValidator(private val deviceProfile: DeviceProfile) : ConstraintValidator<ValidDeviceProperty, DeviceProperty> {

    override fun initialize(constraintAnnotation: ValidDeviceProperty?) {}

    override fun isValid(property: DeviceProperty, context: ConstraintValidatorContext): Boolean {
        context.disableDefaultConstraintViolation()
        val violations = mutableListOf<String>()
        // This covers EEPROM and BOTH, and a length of 0 counts as missing.
        if (property.accessMode.hasEepromAccess() && (property.address < 0 || property.length <= 0)) {
            violations += "EEPROM property '${property.name}' needs an address and a length"
        }
        // A negative modelId counts as unset, so one of the two must be present.
        if (property.accessMode == PropertyAccessMode.BOTH && property.modelId < 0 && property.readOperation == null) {
            violations += "property '${property.name}' with access mode BOTH needs a modelId or a readOperation"
        }
        when (property.type) {
            // The length check depends on the type alone, so it also applies to NOT_ON_DEVICE
            // properties; STRING and SERIAL lengths are not checked.
            PropertyType.INTEGER -> if (property.length !in setOf(1, 2, 4, 8)) violations += "INTEGER property '${property.name}' must be 1, 2, 4 or 8 bytes long"
            PropertyType.REAL -> if (property.length !in setOf(4, 8)) violations += "REAL property '${property.name}' must be 4 or 8 bytes long"
            else -> {}
        }
        // signum() also catches a zero with a scale, such as 0.00, which equals(BigDecimal.ZERO)
        // would miss.
        if (property.factor.signum() == 0) {
            violations += "property '${property.name}' of '${deviceProfile.name}' has factor 0"
        }
        violations.forEach { context.buildConstraintViolationWithTemplate(it).addConstraintViolation() }
        return violations.isEmpty()
    }
}
