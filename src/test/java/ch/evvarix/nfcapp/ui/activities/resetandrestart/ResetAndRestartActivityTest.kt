package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import app.connection.CloudEventLoggingSettings
import app.device.config.DeviceConfiguration
import app.reset.state.ResetState
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import device.DeviceActions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice

/**
 * Reset and restart as the configuration screen's buttons start them (DeviceActions), with the
 * app's component, on the device stand-in held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ResetAndRestartActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0)
        sealBlock(0x1C, 124)
        setPowerCode(1)
        keepModelInEeprom(7, 0x7B, 1) // ResetConfiguration
        keepModelInEeprom(8, 0x7C, 1) // RestartDevice
    }
    private val opener by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /** Android creates the manifest's startup provider (WorkManager) with the app; Robolectric only when asked. */
    @Before
    fun startProviders() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
    }

    /** The app's NFC session (one for all screens) with the device discovered, read as the scan screen reads it. */
    private fun readDevice(): DeviceConfiguration {
        val session = Robolectric.buildActivity(AssistantScanActivity::class.java).create().get().nfcDeviceComManager
        assertTrue(session.handleIntent(device.discoveredIntent()))
        return session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
    }

    private fun open(start: (Activity) -> Unit): ResetAndRestartActivity {
        start(opener)
        return Robolectric.buildActivity(ResetAndRestartActivity::class.java, shadowOf(opener).nextStartedActivity).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(condition())
    }

    @Test
    fun resetIsConfirmedWrittenAndLeavesForTheScanScreen() {
        val configuration = readDevice()
        val screen = open { DeviceActions.reset(it, configuration) }
        assertEquals(ResetState.RESET_CONFIGURATION_WARNING, screen.stateHandler.currentState)
        assertEquals(0, device.peek(0x7B, 1)[0].toInt())

        screen.findViewById<View>(R.id.button_forward)!!.performClick()
        waitFor { screen.stateHandler.currentState == ResetState.RESTART_IN_PROGRESS }
        assertEquals(1, device.peek(0x7B, 1)[0].toInt())

        screen.findViewById<View>(R.id.button_forward)!!.performClick()
        assertTrue(screen.isFinishing)
        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun restartWarnsFirstOnlyWhenUnwrittenChangesWouldBeLost() {
        val configuration = readDevice()
        val warned = open { DeviceActions.restart(it, configuration, true) }
        assertEquals(ResetState.RESTART_LOST_DATA_WARNING, warned.stateHandler.currentState)
        assertEquals(0, device.peek(0x7C, 1)[0].toInt())

        val restarted = open { DeviceActions.restart(it, configuration, false) }
        waitFor { restarted.stateHandler.currentState == ResetState.RESTART_IN_PROGRESS }
        assertEquals(1, device.peek(0x7C, 1)[0].toInt())
    }
}
