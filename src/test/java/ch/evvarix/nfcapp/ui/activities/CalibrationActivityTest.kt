package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.View
import app.device.config.DeviceConfiguration
import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.BundleData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice
import java.math.BigDecimal
import java.nio.ByteBuffer

/**
 * A calibration from the configuration screen's button after a scan, on the device stand-in held
 * to the phone: force control on, three samples of the differential pressure, their average
 * written as the offset with force control set back.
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

    private fun waitFor(condition: () -> Boolean) = assertTrue(debug(), AppRun.idleUntil(condition))

    private var debug: () -> String = { "" }

    @Test
    fun calibrationWritesTheAveragedOffsetAndSetsForceControlBack() {
        AppRun.startProviders()
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.tap(configuration, "2") // the second screen holds the service buttons
        AppRun.tap(configuration, "Calibrate")
        val controller = AppRun.open(configuration, CalibrationActivity::class.java)
        AppRun.hold(controller, device)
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
