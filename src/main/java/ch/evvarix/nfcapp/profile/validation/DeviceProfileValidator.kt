/*
 * Bean Validation check on a whole DeviceProfile, built by DeviceProfileConstraintValidatorFactory
 * with the ProfilePropertyNames it needs. Each rule adds messages, each reported as a separate
 * violation, and any message makes the result false.
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.PropertyAccessMode
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.PropertyType

/**
 * Checks a device profile as a whole: property names are unique, EEPROM properties of one data
 * block don't overlap, and the properties with a fixed meaning have the type the app reads them as.
 */
class DeviceProfileValidator(private val profilePropertyNames: ProfilePropertyNames) :
    javax.validation.ConstraintValidator<ValidDeviceProfile, DeviceProfile> {

    override fun initialize(constraintAnnotation: ValidDeviceProfile?) {}

    override fun isValid(deviceProfile: DeviceProfile, context: javax.validation.ConstraintValidatorContext): Boolean {
        context.disableDefaultConstraintViolation()
        val violations = mutableListOf<String>()

        // One message per repeated name, however often it repeats.
        deviceProfile.properties.groupingBy { it.name }.eachCount().filterValues { it > 1 }.keys.forEach {
            violations += "property '$it' is defined more than once"
        }

        // Only properties on the device with an address take part, grouped per EEPROM data block,
        // so equal addresses in different blocks don't clash. After sorting, only neighbours are
        // compared: a at 10 with length 4 overlaps b at 13, since 10 + 4 = 14 > 13, but not b at
        // 14.
        deviceProfile.properties
            .filter { it.accessMode != PropertyAccessMode.NOT_ON_DEVICE && it.address >= 0 }
            .groupBy { it.eepromDataBlockIndex }
            .values.forEach { block ->
                block.sortedBy { it.address }.zipWithNext().filter { (a, b) -> a.address + a.length > b.address }.forEach { (a, b) ->
                    violations += "properties '${a.name}' and '${b.name}' overlap in the EEPROM"
                }
            }

        // A missing serial number property is no violation; only a wrong type is.
        deviceProfile.getPropertyByName(ProfilePropertyNames.DEVICE_MP_SERIAL_NUMBER)?.takeIf { it.type != PropertyType.SERIAL }?.let {
            violations += "property '${it.name}' must be of type SERIAL"
        }
        deviceProfile.properties.filter { profilePropertyNames.isSpecialPurposeProperty(it) && it.type != PropertyType.INTEGER }.forEach {
            violations += "special purpose property '${it.name}' must be of type INTEGER"
        }

        violations.forEach { context.buildConstraintViolationWithTemplate(it).addConstraintViolation() }
        return violations.isEmpty()
    }
}
