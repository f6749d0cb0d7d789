package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.app.Activity
import android.widget.Button
import app.connection.CloudEventLoggingSettings
import app.connection.NfcDeviceSession
import app.di.DaggerAppComponent
import app.display.ChangeSetFlag
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SimulatedNfcDevice
import states.StateId
import workflow.WorkflowEditor
import java.math.BigDecimal
import javax.inject.Provider

/** The profile's configured workflow (ReplaceActuator: a page of settings, then the write) on the device stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConfigurableWorkflowActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    @Suppress("UNCHECKED_CAST")
    private fun <T> bound(name: String): T = DaggerAppComponent::class.java.getDeclaredField(name)
        .apply { isAccessible = true }.get(app.appComponent).let { (it as Provider<T>).get() }

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4) // Setpoint 500
        sealBlock(0x1C, 124)
    }
    private lateinit var profiles: DeviceProfileFactory
    private lateinit var session: NfcDeviceSession

    @Before
    fun deviceOnTheReader() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        profiles = bound<DeviceProfileFactory>("deviceProfileFactoryProvider").apply { loadDeviceProfiles() }
        session = bound("nfcDeviceSessionProvider")
    }

    private fun powered() {
        device.setPowerCode(1)
        device.setSerialNumber(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88.toByte())
        profiles.getProfile(1, 1).properties.filter { it.accessMode.hasMpAccess() }
            .forEach { device.keepModelInEeprom(it.modelId, it.address, it.length) }
    }

    /** The configuration screen's workflow button: the device as read, opened by WorkflowEditor. */
    private fun openWorkflow(): ConfigurableWorkflowActivity {
        assertTrue(session.handleIntent(device.discoveredIntent()))
        val read = session.readConfiguration(DevicePropertyFilter.ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WorkflowEditor.edit(host, read, "ReplaceActuator")
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(12, started.requestCode)
        return Robolectric.buildActivity(ConfigurableWorkflowActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun theSettingsPageThenTheWriteChangeTheDeviceAndReturnTheWrittenConfiguration() {
        powered()
        val screen = openWorkflow()
        assertEquals(screen.states[0], screen.currentState())

        screen.currentEditedConfiguration.setProperty("Setpoint", BigDecimal(600), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        screen.findViewById<Button>(R.id.button_forward).performClick()
        val deadline = System.currentTimeMillis() + 20_000
        while (!screen.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }

        assertTrue(screen.isFinishing)
        assertEquals(600, device.peek(0x68, 2).let { (it[0].toInt() and 0xFF) * 256 + (it[1].toInt() and 0xFF) })
        assertEquals(1, shadowOf(screen).resultCode)
        val returned = BundleData.create<BundleData<*>>(shadowOf(screen).resultIntent.getBundleExtra("updatedConfig")!!, app) as DeviceConfiguration
        assertEquals(BigDecimal(600), returned.getProperty("Setpoint"))
    }

    @Test
    fun aWorkflowExpectingAPoweredDeviceOpensOnTheNotPoweredErrorForAnUnpoweredOne() {
        val screen = openWorkflow()
        assertEquals(StateId.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, screen.currentState())
    }
}
