/*
 * Tests JavaScriptExecutor on scripts the tests write and on a rule from the built-in profile. The
 * profile is loaded as the app loads it from the assets. PropertyValueResolver turns a
 * configuration's values, plus the metadata's values, into the script variables. The executor runs
 * a script on those variables and converts its result: numbers become BigDecimal and objects
 * become maps, while script errors and results of the wrong type both become JavaScriptException.
 * ConfigurationExporterTest reuses loadBuiltInProfile.
 */
package app.scripting

import android.net.Uri
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.model.ui.JavaScriptFunction
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.XmlParser
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class JavaScriptExecutorTest {

    /**
     * Shared so that other tests can load the same profile.
     */
    companion object {
        /** The built-in profile, loaded as the app loads it from the assets. */
        fun loadBuiltInProfile(): DeviceProfileFactory {
            // Each profile file is opened from the application's assets under profiles/.
            val loader = object : ProfileFileLoader {
                override fun openSource(fileName: String, source: DeviceProfile.ProfileSource) = object : ByteSource() {
                    override fun openStream() = RuntimeEnvironment.getApplication().assets.open("profiles/$fileName")
                }
                override fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri = Uri.parse("file:///android_asset/profiles/$fileName")
            }
            val context = RuntimeEnvironment.getApplication()
            val registry = UiProfileImportRegistry(ch.evvarix.nfcapp.model.ui.UnitResourceMapper(context))
            // The validator gets metadata that declares no names and supplies no values.
            val validator = ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory.newInstance(ch.evvarix.nfcapp.profile.ProfilePropertyNames(),
                javax.validation.Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), context,
                object : JavaScriptMetadata {
                    override val propertyNames = emptyList<String>()
                    override fun getMetadataValues(configuration: DeviceConfiguration) = emptyMap<String, Any>()
                }, registry, loader)
            // loadDeviceProfiles must run before getProfile can answer.
            return DeviceProfileFactory(loader, IntegratedProfilesImpl, XmlParser(), registry, validator).apply { loadDeviceProfiles() }
        }
    }

    /**
     * IS_DEVICE_POWERED follows the configuration's isReady; no other metadata value is supplied.
     */
    private val noMetadata = object : JavaScriptMetadata {
        override val propertyNames = emptyList<String>()
        override fun getMetadataValues(configuration: DeviceConfiguration) = mapOf<String, Any>("IS_DEVICE_POWERED" to configuration.isReady)
    }

    @Test
    fun healthStatusRuleOfTheProfileEvaluatesOnTheConfigurationValues() {
        val factory = loadBuiltInProfile()
        val profile = factory.getProfile(1, 1)
        val errorStatus = factory.getUiProfile(profile).getParameter("ErrorStatus")!!
        val configuration = app.display.DeviceConfiguration(profile)
        // single() fails the test if ErrorStatus reads more than one device property.
        val property = errorStatus.inputDeviceProperties.single()
        val resolver = PropertyValueResolver(noMetadata)
        val executor = JavaScriptExecutor()

        // With the value 3, the profile's health rule answers ERROR.
        configuration.setPropertyValue(property, BigDecimal(3), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        val variables = resolver.buildDefaultPropertyMap(setOf(property), configuration)
        assertEquals("ERROR", executor.execute(variables, errorStatus.getHealthStatus, String::class.java))
        // a value given with precedence wins over the configuration's
        val precedence = resolver.buildPropertyMap(setOf(property), mapOf(property to BigDecimal.ZERO), configuration)
        assertEquals("OK", executor.execute(precedence, errorStatus.getHealthStatus, String::class.java))
    }

    @Test
    fun numbersComeBackAsBigDecimalAndObjectsAsMaps() {
        val executor = JavaScriptExecutor()
        val variables = mapOf("Vmax" to BigDecimal("1200"), "Name" to "A", "Empty" to null)
        // 1200 / 2 comes back as the BigDecimal 600.
        assertEquals(BigDecimal("600"), executor.execute(variables, JavaScriptFunction("return Vmax / 2;"), BigDecimal::class.java))
        // A null variable is seen by the script as null.
        assertEquals(true, executor.execute(variables, JavaScriptFunction("return Empty == null && Name == 'A';"), java.lang.Boolean::class.java))
        assertEquals(mapOf("Vmin" to BigDecimal("2.5"), "Label" to "A1"),
            executor.executeMap(variables, JavaScriptFunction("return {Vmin: 2.5, Label: Name + 1};")))
        // An undefined result becomes null, not an error.
        assertNull(executor.execute(variables, JavaScriptFunction("return undefined;"), String::class.java))
    }

    @Test
    fun scriptErrorsAndWrongResultTypesRaiseJavaScriptException() {
        val executor = JavaScriptExecutor()
        // The checks cover an unknown variable, a syntax error, a string where a Boolean is asked
        // for, and a number where a map is asked for.
        assertThrows(JavaScriptException::class.java) { executor.execute(emptyMap(), JavaScriptFunction("return Unknown + 1;"), String::class.java) }
        assertThrows(JavaScriptException::class.java) { executor.execute(emptyMap(), JavaScriptFunction("return (;"), String::class.java) }
        assertThrows(JavaScriptException::class.java) { executor.execute(emptyMap(), JavaScriptFunction("return 'yes';"), java.lang.Boolean::class.java) }
        assertThrows(JavaScriptException::class.java) { executor.executeMap(emptyMap(), JavaScriptFunction("return 5;")) }
    }

    @Test
    fun rulesSeeTheAppMetadataBesideTheDeviceValues() {
        val context = RuntimeEnvironment.getApplication()
        val factory = loadBuiltInProfile()
        val profile = factory.getProfile(1, 1)
        val prefs = ch.evvarix.nfcapp.application.ApplicationPreferences(context, null, com.squareup.otto.Bus(), IntegratedProfilesImpl)
        val user = CloudUserMetadata(ch.evvarix.nfcapp.cloud.CloudConnectorFactory())
        // The metadata reads the release codes, preferences and cloud user live on each
        // evaluation.
        val metadata = DefaultJavaScriptMetadata(app.release.DefaultReleaseCodeRegistry(prefs, factory), prefs, user)
        val configuration = app.display.DeviceConfiguration(profile)
        val setpoint = profile.getPropertyByName("Setpoint")!!
        configuration.setPropertyValue(setpoint, BigDecimal(40), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        val rule = JavaScriptFunction("return (IS_DEBUG_MODE_ACTIVE ? 'debug ' : '') + EVVARIX_ID_EMAIL + '|' + HAS_VALID_RELEASE_CODE + '|' + IS_DEVICE_POWERED + '|' + Setpoint;")

        val variables = PropertyValueResolver(metadata).buildDefaultPropertyMap(setOf(setpoint), configuration)
        // Before any sign-in, the debug prefix is absent and the e-mail is empty, so the result
        // starts with "|". The release-code and powered flags are false, and Setpoint is 40.
        assertEquals("|false|false|40", JavaScriptExecutor().execute(variables, rule, String::class.java))
        // a signed-in user is seen by the next evaluation
        user.cachedUser = ch.evvarix.nfcapp.cloud.impl.CloudUser().apply { id = "u1"; email = "service@example.com"; roles = "SERVICE" }
        val signedIn = PropertyValueResolver(metadata).buildDefaultPropertyMap(setOf(setpoint), configuration)
        assertEquals("service@example.com|false|false|40", JavaScriptExecutor().execute(signedIn, rule, String::class.java))
        // The metadata offers one name per JavaScriptMetadataKey, in the enum's order.
        assertEquals(JavaScriptMetadataKey.values().map { it.keyword }, metadata.propertyNames)
    }
}
