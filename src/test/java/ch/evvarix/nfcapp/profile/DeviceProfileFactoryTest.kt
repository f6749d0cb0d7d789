package ch.evvarix.nfcapp.profile

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeviceProfileFactoryTest {

    /** Reads built-in profiles from the assets, as the app's file loader does for BUILT_IN. */
    private val assetLoader = object : ProfileFileLoader {
        private val context = RuntimeEnvironment.getApplication()
        override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource {
            if (source != DeviceProfile.ProfileSource.BUILT_IN) throw FileNotFoundException(fileName)
            return object : ByteSource() {
                override fun openStream() = context.assets.open("profiles/$fileName")
            }
        }
        override fun getUri2(fileName: String, source: DeviceProfile.ProfileSource): Uri? = Uri.parse("file:///android_asset/profiles/$fileName")
    }

    private fun factory() = DeviceProfileFactory(assetLoader, IntegratedProfilesImpl, XmlParser(), UiProfileImportRegistry(UnitResourceMapper(RuntimeEnvironment.getApplication())))

    @Test
    fun builtInProfileLoadsWithItsUiProfile() {
        val factory = factory()
        factory.loadDeviceProfiles()

        factory.getLoadErrors()["PROFILE_DDV_01_000001.xml"]?.let { throw it }
        val deviceProfile = factory.getProfile(1, 1)
        assertEquals("PROFILE_DDV_01_000001.xml", deviceProfile.name)
        assertEquals(PropertyType.SERIAL, deviceProfile.getPropertyByName("DeviceMpSerialNumber")!!.type)
        assertEquals(SlaveType.MID_SENSOR, deviceProfile.getExactlyOneBrokeredSlaveForType(SlaveType.MID_SENSOR).slaveType)

        val uiProfile = factory.getUiProfile(deviceProfile)
        assertSame(deviceProfile, uiProfile.deviceProfile)
        assertEquals(Screen.ScreenLayout.values().toList(), uiProfile.screens.map { it.layout })
        val settings = uiProfile.screens[1].sections[1]
        assertEquals("Settings", settings.title!!.getTranslation("en"))
        assertEquals(listOf("Setpoint", "Vmax", "Vmin", "ControlMode", "OverrideControl"), settings.parameters.map { it.name })
        // a section refers to the parameter defined under 'parameters', with its device properties
        val setpoint = uiProfile.getParameter("Setpoint")!!
        assertSame(setpoint, settings.parameters[0])
        assertSame(deviceProfile.getPropertyByName("Setpoint"), setpoint.outputDeviceProperties.single())
        assertEquals(DisplayParameter.Editability.WITH_RELEASE_CODE, uiProfile.getParameter("Vmax")!!.editable)
        assertEquals("Constant", uiProfile.getParameter("ControlMode")!!.enumValues!![1]!!.getTranslation("en"))
        // the configuration screen reaches every button action, and the configurations they start refer to the same parameters
        assertEquals(DisplayParameter.ButtonAction.values().toSet(), uiProfile.screens[1].sections.flatMap { it.parameters }.mapNotNull { it.buttonAction }.toSet())
        assertSame(uiProfile.getParameter("DpOffset"), uiProfile.calibrationConfiguration.parameterWritten)
        assertEquals("ReplaceActuator", uiProfile.configurableWorkflows.single().name)
        assertEquals(listOf(false, true, false, true), uiProfile.prJrQrCommissioningConfiguration.workflows[1].workflowSteps.map { it.isWriteStep })

        // profiles without files are left out and reported, the demo profile is offered
        assertTrue(factory.getLoadErrors().containsKey("PROFILE_DDV_04_000010.xml"))
        assertEquals(listOf("PROFILE_DDV_01_000001.xml"), factory.getProfileDescriptors().map { it.deviceProfileName })
    }

    @Test(expected = UnsupportedDeviceException::class)
    fun unknownVersionsAreUnsupported() {
        factory().getProfile(1, 2)
    }
}
