/*
 * Runs Bean Validation over a parsed device profile with DeviceProfileConstraintValidatorFactory,
 * as the app does, and checks the full set of violations for one profile with several layout
 * faults. Each violation is rendered as its property path and message, so profile-wide checks show
 * an empty path and per-property checks show properties[index].
 */
package ch.evvarix.nfcapp.profile.validation

import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.createDeviceProfile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import javax.validation.Validation

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceProfileValidationTest {

    /** Validates as ProfileValidator.validateDeviceProfile does: the app's validator factory with DeviceProfileConstraintValidatorFactory. */
    private fun violations(xml: String): Set<String> {
        val deviceProfile = createDeviceProfile(xml)
        // usingContext puts the profile's constraint validator factory into this validator only,
        // giving the constraint checks that profile and the property names.
        val validator = Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory()
            .usingContext().constraintValidatorFactory(DeviceProfileConstraintValidatorFactory(deviceProfile, ProfilePropertyNames())).validator
        // Collected as a set, so the comparison ignores order.
        return validator.validate(deviceProfile).map { "${it.propertyPath}: ${it.message}" }.toSet()
    }

    @Test
    fun brokenLayoutIsReported() {
        // The serial at 0, 8 bytes long, reaches into Setpoint at 6. Setpoint appears twice, and
        // its first entry is 3 bytes long with access mode BOTH but neither a modelId nor a
        // readOperation.
        val violations = violations("""
            <deviceProfile headerVersion="1" dataVersion="1">
                <property name="DeviceMpSerialNumber" type="STRING" address="0" length="8"/>
                <property name="Setpoint" type="INTEGER" accessMode="BOTH" address="6" length="3"/>
                <property name="Setpoint" type="REAL" accessMode="EEPROM" address="16" length="4"/>
            </deviceProfile>""")
        // Comparing the whole set also asserts that nothing else is reported, for example nothing
        // for the second Setpoint at 16.
        assertEquals(setOf(
            ": property 'Setpoint' is defined more than once",
            ": properties 'DeviceMpSerialNumber' and 'Setpoint' overlap in the EEPROM",
            ": property 'DeviceMpSerialNumber' must be of type SERIAL",
            "properties[1]: property 'Setpoint' with access mode BOTH needs a modelId or a readOperation",
            "properties[1]: INTEGER property 'Setpoint' must be 1, 2, 4 or 8 bytes long",
        ), violations)
    }
}
