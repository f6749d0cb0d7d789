package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.model.config.BundleData
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SimulatedNfcDevice
import java.math.BigDecimal

/** The write screen as the app's component injects it: the scan reads the device stand-in, the write screen writes a change to it. */
@RunWith(RobolectricTestRunner::class)
class AssistantTransmitActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4, 0x04, 0xB0) // Setpoint 500, Vmax 1200
        sealBlock(0x1C, 124)
    }

    @Before
    fun startProviders() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
    }

    /** The screen's next activity, once its device work (off the main thread) has handed on. */
    private fun nextStarted(activity: android.app.Activity): Intent {
        repeat(3000) {
            ShadowLooper.idleMainLooper()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing started; " + (activity as ConverterBaseActivity).stateUi.currentState + " " + activity.findViewById<android.widget.TextView>(ch.evvarix.nfcapp.R.id.message).text)
    }

    @Test
    fun aChangedValueIsWrittenToTheDeviceAndTheScreenReturnsToTheConfiguration() {
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java, device.discoveredIntent()).setup().get()
        val read = nextStarted(scan)
        assertEquals(ConfigurationActivity::class.java.name, read.component!!.className)
        val edited = BundleData.create(read.getBundleExtra("data")!!, scan) as DeviceConfiguration
        edited.setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)

        val write = Intent(device.discoveredIntent()).setClass(scan, AssistantTransmitActivity::class.java)
            .putExtra("data", edited.extras)
        val transmit = Robolectric.buildActivity(AssistantTransmitActivity::class.java, write).setup().get()
        val back = nextStarted(transmit)
        assertEquals(ConfigurationActivity::class.java.name, back.component!!.className)
        assertEquals(BigDecimal(1500), (BundleData.create(back.getBundleExtra("data")!!, transmit) as DeviceConfiguration).getProperty("Vmax"))
        assertEquals(listOf<Byte>(0x05, 0xDC.toByte()), device.peek(0x6A, 2).toList())
    }
}
