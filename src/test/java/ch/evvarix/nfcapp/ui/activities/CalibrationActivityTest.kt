package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import app.connection.CloudEventLoggingSettings
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice
import java.math.BigDecimal
import java.nio.ByteBuffer

/**
 * A calibration as the configuration screen's button starts it (CalibrationEntry), with the app's
 * component, on the device stand-in held to the phone: force control on, three samples of the
 * differential pressure, their average written as the offset with force control set back.
 */
@RunWith(RobolectricTestRunner::class)
class CalibrationActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0)
        poke(0x74, *ByteBuffer.allocate(4).putFloat(21.5f).array().map { it.toInt() }.toIntArray())
        sealBlock(0x1C, 124)
        setPowerCode(1)
        for ((modelId, address, length) in listOf(Triple(2, 0x6F, 1), Triple(4, 0x74, 4), Triple(5, 0x78, 2))) {
            keepModelInEeprom(modelId, address, length)
        }
    }

    /** Android creates the manifest's startup provider (WorkManager) with the app; Robolectric only when asked. */
    @Before
    fun startProviders() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(debug(), condition())
    }

    private var debug: () -> String = { "" }

    @Test
    fun calibrationWritesTheAveragedOffsetAndSetsForceControlBack() {
        // the app's NFC session (one for all screens) with the device discovered, read as the scan screen reads it
        val session = Robolectric.buildActivity(AssistantScanActivity::class.java).create().get().nfcDeviceComManager
        assertTrue(session.handleIntent(device.discoveredIntent()))
        val read = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)

        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        CalibrationEntry().openCalibrationDialog(opener, read.copy(), read)
        val started = shadowOf(opener).nextStartedActivityForResult
        assertEquals(12, started.requestCode)
        val controller = Robolectric.buildActivity(CalibrationActivity::class.java, started.intent).setup()
        val calibration = controller.get()
        val forward = calibration.findViewById<View>(R.id.button_forward)!!
        debug = { "${calibration.currentState()}, force control ${device.peek(0x6F, 1)[0]}" }

        waitFor { calibration.currentState() == CalibrationState.PREPARING_FOR_CALIBRATION && forward.isEnabled }
        waitFor { device.peek(0x6F, 1)[0].toInt() == 3 } // force control: maximum air flow
        forward.performClick()
        waitFor { calibration.currentState() == CalibrationState.REVIEWING_CALIBRATION_RESULTS }
        val reviewed = System.currentTimeMillis() + 1000 // the user looks at the result while it is read on
        waitFor { System.currentTimeMillis() > reviewed }
        forward.performClick()
        waitFor { calibration.isFinishing }

        assertEquals(0, device.peek(0x6F, 1)[0].toInt())
        assertEquals(215, ByteBuffer.wrap(device.peek(0x78, 2)).short.toInt()) // 21.5 Pa in 0.1 Pa
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(calibration).resultCode)
        val result = shadowOf(calibration).resultIntent
        assertTrue(result.getBooleanExtra("overwriteEdited", false))
        val updated = BundleData.create<BundleData<*>>(result.getBundleExtra("updatedConfig")!!, calibration) as DeviceConfiguration
        assertEquals(0, BigDecimal(215).compareTo(updated.getProperty("DpOffset") as BigDecimal)) // the same raw value
    }
}
