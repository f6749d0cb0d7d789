package app.trending

import android.app.Activity
import android.os.Looper
import app.connection.CloudEventLoggingSettings
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity
import ch.evvarix.nfcapp.ui.activities.trending.TrendingActivity
import com.github.mikephil.charting.charts.LineChart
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
 * The trend of a parameter as the configuration screen opens it (TrendingNavigator.start), with the
 * app's component, on the device stand-in held to the phone: the control parameter is set for the
 * trend, the chart gets the device's value on every cycle, and back sets the control parameter back.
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
        assertTrue(condition())
    }

    @Test
    fun trendShowsTheValueReadOnEveryCycle() {
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java).create().get()
        assertTrue(scan.nfcDeviceComManager.handleIntent(device.discoveredIntent()))
        val configuration = scan.nfcDeviceComManager.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        val profiles = ConverterBaseActivity::class.java.getDeclaredField("deviceProfileFactory")
            .apply { isAccessible = true }.get(scan) as DeviceProfileFactory
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(opener, configuration, profiles.getUiProfile(configuration.profile).getParameter("ActualFlow")!!)

        val trend = Robolectric.buildActivity(TrendingActivity::class.java, shadowOf(opener).nextStartedActivityForResult.intent).setup().get()
        val chart = trend.findViewById<LineChart>(R.id.trending_chart)!!
        val values = { chart.lineData.dataSets[0].entries.map { it.y } }
        waitFor { values().isNotEmpty() }
        val first = values()[0] // ActualFlow 300 in the display unit
        assertEquals(3, device.peek(0x6F, 1)[0].toInt()) // the trend's control value: maximum air flow
        device.poke(0x70, 0x01, 0x90) // ActualFlow 400
        device.sealBlock(0x1C, 124)
        waitFor { values().last() == first * 4 / 3 }

        trend.onBackPressed()
        waitFor { device.peek(0x6F, 1)[0].toInt() == 0 }
        assertEquals(1, shadowOf(trend).resultCode)
    }
}
