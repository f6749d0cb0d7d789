package ch.evvarix.nfcapp.ui.activities.configurableworkflow

import android.widget.Button
import app.device.config.DeviceConfiguration
import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.BundleData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice
import states.StateId
import java.math.BigDecimal

/**
 * The profile's configured workflow (ReplaceActuator: a page of settings, then the write) from the
 * configuration screen's button after a scan, on the device stand-in held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigurableWorkflowActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4) // Setpoint 500
        sealBlock(0x1C, 124)
    }

    @Before
    fun startProviders() = AppRun.startProviders()

    /** A scan, then the configuration screen's "Replace actuator" button. */
    private fun openWorkflow(): ConfigurableWorkflowActivity {
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.tap(configuration, "2") // the second screen holds the workflow buttons
        AppRun.tap(configuration, "Replace actuator")
        val screen = AppRun.open(configuration, ConfigurableWorkflowActivity::class.java)
        AppRun.hold(screen, device)
        return screen.get()
    }

    @Test
    fun theSettingsPageThenTheWriteChangeTheDeviceAndReturnTheWrittenConfiguration() {
        device.setPowerCode(1)
        device.setSerialNumber(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88.toByte())
        // the profile's values the device also serves over its MP models
        for ((modelId, address, length) in listOf(Triple(1, 0x68, 2), Triple(2, 0x6F, 1), Triple(3, 0x70, 2), Triple(4, 0x74, 4),
                Triple(5, 0x78, 2), Triple(6, 0x7A, 1), Triple(7, 0x7B, 1), Triple(8, 0x7C, 1), Triple(9, 0x7F, 1))) {
            device.keepModelInEeprom(modelId, address, length)
        }
        val screen = openWorkflow()
        assertEquals(screen.states[0], screen.currentState())

        // the settings page's Setpoint row, as its editor sets it (in %)
        screen.configurationUi.setParameterValue(screen.configurationUi.uiProfile!!.getParameter("Setpoint")!!, BigDecimal("60.0"))
        screen.findViewById<Button>(R.id.button_forward).performClick()
        assertTrue(AppRun.idleUntil { screen.isFinishing })

        assertEquals(600, device.peek(0x68, 2).let { (it[0].toInt() and 0xFF) * 256 + (it[1].toInt() and 0xFF) })
        assertEquals(1, shadowOf(screen).resultCode)
        val returned = BundleData.create<BundleData<*>>(shadowOf(screen).resultIntent.getBundleExtra("updatedConfig")!!, screen) as DeviceConfiguration
        assertEquals(BigDecimal(600), returned.getProperty("Setpoint"))
    }

    @Test
    fun aWorkflowExpectingAPoweredDeviceOpensOnTheNotPoweredErrorForAnUnpoweredOne() {
        val screen = openWorkflow()
        assertEquals(StateId.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, screen.currentState())
    }
}
