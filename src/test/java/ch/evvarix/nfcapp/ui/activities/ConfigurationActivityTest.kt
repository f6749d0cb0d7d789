package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.SimulatedNfcDevice

/** The configuration screen as the app's component injects it, on a device the scan read from the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x02, 0x2B, 0x04, 0xB0) // Setpoint 555, Vmax 1200
        sealBlock(0x1C, 124)
    }

    @Before
    fun startProviders() {
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
    }

    private fun read(): Intent {
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java, device.discoveredIntent()).setup().get()
        repeat(3000) {
            ShadowLooper.idleMainLooper()
            shadowOf(scan).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("the scan opened nothing")
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun theReadValuesShowAndTheCalibrationButtonOpensTheCalibrationDialog() {
        val screen = Robolectric.buildActivity(ConfigurationActivity::class.java, read()).setup().get()
        ShadowLooper.idleMainLooper()
        val ui = screen.ui.get() as ConfigurationUiImpl
        val uiProfile = (ui.configurationEditor as ConfigurationUiModelImpl).uiProfile
        val rows = screen.findViewById<ViewGroup>(R.id.scrollViewLinearLayout).children()
            .mapNotNull { it.findViewById<ViewGroup?>(R.id.section_parameter_layout) }.flatMap { it.children() }
        fun row(name: String) = rows.single { it.findViewById<TextView?>(R.id.label)?.text?.toString() == ui.getParameterLabel(uiProfile.getParameter(name)!!) }
        assertEquals("55.5", row("Setpoint").findViewById<TextView>(R.id.displayView).text.toString())
        assertEquals(View.VISIBLE, row("Setpoint").visibility)

        // the configuration screen's service section: START_CALIBRATION_DIALOG opens the calibration for a result (code 12)
        ui.showMessage(1)
        val label = ui.getParameterLabel(uiProfile.getParameter("START_CALIBRATION_DIALOG")!!)
        val buttons = ArrayList<View>().also { screen.window.decorView.findViewsWithText(it, label, View.FIND_VIEWS_WITH_TEXT) }
        buttons.single().performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(CalibrationActivity::class.java.name, started.intent.component!!.className)
        assertEquals(12, started.requestCode)
    }
}
