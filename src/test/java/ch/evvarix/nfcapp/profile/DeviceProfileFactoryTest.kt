/*
 * Builds a DeviceProfileFactory wired the way the app wires it, then checks what
 * loadDeviceProfiles leaves behind. The wiring is a UI import registry, a Bean Validation factory
 * and a ProfileValidator sharing the same file loader. AssetLoader serves in-memory text for the
 * names it is given and otherwise reads the assets' profiles folder, so a test can mix built-in
 * files with inline XML and YAML. After loading, the factory is asked for a device profile by
 * header and data version, for that profile's UI profile, for the descriptors it offers and for
 * the errors it collected per file.
 */
package ch.evvarix.nfcapp.profile

import android.net.Uri
import app.device.config.DeviceConfiguration
import app.scripting.JavaScriptMetadata
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.PoweredMode
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import javax.validation.Validation

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceProfileFactoryTest {

    /**
     * The Robolectric application, used for the unit mapper and the validator; both are built anew
     * on each factory call.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Files given here, else the built-in profiles from the assets, as the app's file loader reads BUILT_IN files. */
    private class AssetLoader(private val context: android.content.Context, private val files: Map<String, String> = emptyMap()) : ProfileFileLoader {
        // A name found in files wins; otherwise the asset stream is opened lazily, so a missing
        // asset fails only when the factory reads it, not here. The source argument is not used.
        override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource =
            files[fileName]?.let { textToByteSource(it) } ?: object : ByteSource() {
                override fun openStream() = context.assets.open("profiles/$fileName")
            }
        // Always an asset URI, even for names served from files.
        override fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri? = Uri.parse("file:///android_asset/profiles/$fileName")
    }

    /**
     * Metadata with no property names and no values, so the validator gets nothing extra from
     * JavaScriptMetadata.
     */
    private val noMetadata = object : JavaScriptMetadata {
        override val propertyNames: List<String> = emptyList()
        override fun getMetadataValues(configuration: DeviceConfiguration): Map<String, Any> = emptyMap()
    }

    /**
     * Descriptors default to IntegratedProfilesImpl; the same loader goes to the validator and the
     * factory, so UI imports are read from the files that are validated.
     */
    private fun factory(loader: ProfileFileLoader, descriptors: ProfileDescriptorSource = IntegratedProfilesImpl): DeviceProfileFactory {
        val registry = UiProfileImportRegistry(UnitResourceMapper(context))
        // ignoreXmlConfiguration keeps the provider from reading a META-INF/validation.xml from
        // the classpath.
        val validatorFactory = Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory()
        val validator = ProfileValidatorFactory.newInstance(ProfilePropertyNames(), validatorFactory, context, noMetadata, registry, loader)
        return DeviceProfileFactory(loader, descriptors, XmlParser(), registry, validator)
    }

    @Test
    fun builtInProfileLoadsWithItsUiProfile() {
        val factory = factory(AssetLoader(context))
        factory.loadDeviceProfiles()

        // Rethrowing the stored exception makes a failed built-in file fail the test with its own
        // message and stack, rather than with a later lookup error.
        factory.getLoadErrors()["PROFILE_DDV_01_000001.xml"]?.let { throw it }
        // Header version 1 and data version 1 select the built-in file whose name is checked next.
        val deviceProfile = factory.getProfile(1, 1)
        assertEquals("PROFILE_DDV_01_000001.xml", deviceProfile.name)
        assertEquals(PropertyType.SERIAL, deviceProfile.getPropertyByName("DeviceMpSerialNumber")!!.type)
        assertEquals(SlaveType.MID_SENSOR, deviceProfile.getExactlyOneBrokeredSlaveForType(SlaveType.MID_SENSOR).slaveType)

        val uiProfile = factory.getUiProfile(deviceProfile)
        assertSame(deviceProfile, uiProfile.deviceProfile)
        // Comparing with values() in order asserts one screen per layout, in the enum's
        // declaration order.
        assertEquals(Screen.ScreenLayout.values().toList(), uiProfile.screens.map { it.layout })
        // Second screen, second section.
        val settings = uiProfile.screens[1].sections[1]
        assertEquals("Settings", settings.title!!.getTranslation("en"))
        assertEquals(listOf("Setpoint", "Vmax", "Vmin", "ControlMode", "OverrideControl"), settings.parameters.map { it.name })
        // a section refers to the parameter defined under 'parameters', with its device properties
        val setpoint = uiProfile.getParameter("Setpoint")!!
        // assertSame, not assertEquals: the section holds the very object registered under the
        // parameter's name, not an equal copy.
        assertSame(setpoint, settings.parameters[0])
        assertSame(deviceProfile.getPropertyByName("Setpoint"), setpoint.outputDeviceProperties.single())
        assertEquals(DisplayParameter.Editability.WITH_RELEASE_CODE, uiProfile.getParameter("Vmax")!!.editable)
        assertEquals("Constant", uiProfile.getParameter("ControlMode")!!.enumValues!![1]!!.getTranslation("en"))
        assertEquals("M3_PER_HOUR", uiProfile.getParameter("Vmax")!!.displayUnit.name)
        // the configuration screen reaches every button action, and the configurations they start refer to the same parameters
        assertEquals(DisplayParameter.ButtonAction.values().toSet(), uiProfile.screens[1].sections.flatMap { it.parameters }.mapNotNull { it.buttonAction }.toSet())
        assertSame(uiProfile.getParameter("DpOffset"), uiProfile.calibrationConfiguration.parameterWritten)
        assertEquals("ReplaceActuator", uiProfile.configurableWorkflows.single().name)
        // One flag per step of the second workflow: a non-write step, then a write step, twice.
        assertEquals(listOf(false, true, false, true), uiProfile.prJrQrCommissioningConfiguration.workflows[1].workflowSteps.map { it.isWriteStep })

        // profiles without files are left out and reported, the demo profiles are offered
        assertTrue(factory.getLoadErrors().containsKey("PROFILE_DDV_04_000010.xml"))
        // The offered descriptors match the demo-mode descriptors name for name and in the same
        // order.
        assertEquals(IntegratedProfilesImpl.getDemoModeProfileDescriptors().map { it.name }, factory.getProfileDescriptors().map { it.deviceProfileName })
        assertEquals(setOf(PoweredMode.POWERED), factory.getProfileDescriptors().map { it.simulateInDemoMode }.toSet())
    }

    /**
     * getProfile is called without loadDeviceProfiles; the version pair 1/2 must still raise
     * UnsupportedDeviceException.
     */
    @Test(expected = UnsupportedDeviceException::class)
    fun unknownVersionsAreUnsupported() {
        factory(AssetLoader(context)).getProfile(1, 2)
    }

    @Test
    fun invalidUiProfileIsLeftOutWithTheValidatorsReport() {
        // Header version 2 and data version 7 match the descriptor below, so this XML is the
        // profile the factory pairs with TEST.yaml.
        val xml = """<deviceProfile headerVersion="2" dataVersion="7">
            <property name="Setpoint" type="INTEGER" address="0" length="2"/>
            <property name="Mode" type="INTEGER" address="2" length="1"/>
            </deviceProfile>"""
        // Three faults for the validator: minValue 10 above maxValue 5, a STRING parameter bound
        // to an INTEGER property, and a calibration button with no calibration configured.
        val yaml = """
            strings: [{name: t_setpoint, en: Setpoint}, {name: t_calibrate, en: Calibrate}]
            parameters:
              - {name: Setpoint, displayType: NUMBER, displayTitle: t_setpoint, minValue: 10, maxValue: 5, inputDeviceProperties: [Setpoint]}
              - {name: Mode, displayType: STRING, editable: "YES", inputDeviceProperties: [Mode], outputDeviceProperties: [Mode]}
              - {name: START_CALIBRATION_DIALOG, displayType: BUTTON, displayTitle: t_calibrate, buttonAction: START_CALIBRATION_DIALOG}
            screens: [{layout: MAIN, sections: [{parameters: [Setpoint, Mode, START_CALIBRATION_DIALOG]}]}]
            """.trimIndent()
        val descriptors = object : ProfileDescriptorSource {
            // Only TEST.xml is named here; the report below names TEST.yaml, so the factory
            // derives the UI profile's file from the device profile's file.
            override fun getProfileDescriptors() = listOf(ProfileDescriptor("TEST.xml", DeviceProfile.ProfileSource.BUILT_IN, "test", 2, 7, emptyList(), PoweredMode.NO, null))
        }
        val factory = factory(AssetLoader(context, mapOf("TEST.xml" to xml, "TEST.yaml" to yaml)), descriptors)
        factory.loadDeviceProfiles()

        // The only descriptor failed validation, so nothing is offered.
        assertEquals(emptyList<ProfileDescriptor>(), factory.getProfileDescriptors())
        // The report is stored under the device profile's file name, not under the YAML file that
        // failed.
        val report = factory.getLoadErrors().getValue("TEST.xml").message!!
        assertTrue(report, report.startsWith("Validation of UI profile 'TEST.yaml' failed:"))
        // The calibration check has an empty property path, so its message follows the colon
        // directly; each further violation starts a new line as path and message.
        assertTrue(report, report.contains(": If START_CALIBRATION_DIALOG button is referenced, calibration needs to be configured in UiProfile."))
        assertTrue(report, report.contains("\nparameters[0]: minValue must be smaller or equal to maxValue (in display parameter 'Setpoint')"))
        assertTrue(report, report.contains("\nparameters[1]: device property Mode has type INTEGER, which is not supported for parameters with display type STRING; must be one of [STRING, SERIAL] (in display parameter 'Mode')"))
    }
}
