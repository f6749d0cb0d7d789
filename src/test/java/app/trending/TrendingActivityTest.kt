package app.trending

import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice

/**
 * The trend of the actual air flow after a scan, on the device stand-in held to the phone: forced
 * control is set for the trend, the chart shows the device's value with its unit on every cycle,
 * and back sets forced control back, also after the device was taken away and held again.
 */
@RunWith(RobolectricTestRunner::class)
class TrendingActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0)
        poke(0x70, 0x01, 0x2C) // ActualFlow 300
        sealBlock(0x1C, 124)
        setPowerCode(1)
        keepModelInEeprom(2, 0x6F, 1) // OverrideControl
        keepModelInEeprom(3, 0x70, 2) // ActualFlow
    }

    private fun check(condition: () -> Boolean) = assertTrue(AppRun.idleUntil(condition))

    @Test
    fun trendShowsTheValueReadOnEveryCycleAndBackSetsForcedControlBack() {
        AppRun.startProviders()
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.tap(configuration, "Actual air flow") // its row opens the trend
        val controller = AppRun.open(configuration, TrendingActivity::class.java)
        AppRun.hold(controller, device)
        val trend = controller.get()
        val chart = trend.findViewById<LineChart>(R.id.trending_chart)!!
        val valueLabel = { chart.axisRight.limitLines.lastOrNull { it.labelPosition == LimitLine.LimitLabelPosition.RIGHT_TOP }?.label }

        check { valueLabel() == "300 m³/h" }
        check { device.peek(0x6F, 1)[0].toInt() == 3 } // the trend's forced control: maximum air flow
        device.poke(0x70, 0x01, 0x90) // ActualFlow 400
        device.sealBlock(0x1C, 124)
        check { valueLabel() == "400 m³/h" }

        device.loseTagAfter(0) // taken away, then held again
        val lost = trend.getString(R.string.hint_lost_nfc_connection)
        check { AppRun.texts(trend).contains(lost) }
        AppRun.hold(controller, device)
        check { !AppRun.texts(trend).contains(lost) }

        trend.onBackPressed()
        check { device.peek(0x6F, 1)[0].toInt() == 0 }
        assertEquals(1, shadowOf(trend).resultCode)
    }
}
