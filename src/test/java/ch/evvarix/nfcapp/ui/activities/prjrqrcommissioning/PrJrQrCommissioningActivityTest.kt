/*
 * A test that reads a device through AppRun, opens the application-based commissioning screen from
 * the second page of the configuration screen, and holds the same device to that screen. It picks
 * the single-room application, edits the Setpoint row and taps write changes. The run must end in
 * a success state, with both the edited value and the application's ControlMode override in the
 * device memory.
 */
package ch.evvarix.nfcapp.ui.activities.prjrqrcommissioning

import android.widget.EditText
import android.widget.TextView
import app.commissioning.states.BasicConfigurationState
import app.commissioning.states.SuccessState
import apprun.AppRun
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SimulatedNfcDevice

/** Commissioning by application (the profile's single-room application), from the configuration screen's button after a scan. */
@RunWith(RobolectricTestRunner::class)
class PrJrQrCommissioningActivityTest {

    @Before
    fun startProviders() = AppRun.startProviders()

    /**
     * Setpoint starts as 0x01, 0xF4 (1 × 256 + 244 = 500) and ControlMode as 1, so both assertions
     * at the end can only pass after a write.
     */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4) // Setpoint 500
        poke(0x6E, 1) // ControlMode constant
        sealBlock(0x1C, 124)
    }

    @Test
    fun theStepsValuesAndTheApplicationsOverridesAreWrittenToTheDevice() {
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.tap(configuration, "2") // the workflow and report buttons are on the second screen
        AppRun.tap(configuration, "Commission by application")
        val controller = AppRun.open(configuration, PrJrQrCommissioningActivity::class.java)
        val screen = controller.get()
        AppRun.hold(controller, device)

        AppRun.tap(screen, "Single room") // overrides: {ControlMode: 0}
        assertTrue(screen.currentState() is BasicConfigurationState)
        // single() fails the test if no row, or more than one row, has the label Setpoint.
        val setpoint = AppRun.views(screen).single { it.id == R.id.parameter_box && it.findViewById<TextView>(R.id.label).text.toString() == "Setpoint" }
            .findViewById<EditText>(R.id.editorView)
        // The focus listener is called directly around setText, in the order a user's edit gives:
        // focus gained, text changed, focus lost.
        setpoint.onFocusChangeListener.onFocusChange(setpoint, true)
        setpoint.setText("60")
        setpoint.onFocusChangeListener.onFocusChange(setpoint, false)
        AppRun.tap(screen, screen.getString(R.string.write_changes))

        // The first argument is the failure message built from AppRun.texts(screen), shown if the
        // success state is never reached.
        assertTrue(AppRun.texts(screen), AppRun.idleUntil { screen.currentState() is SuccessState })
        // 0x02 × 256 + 0x58 = 600 is read high byte first, and it replaces the 500 poked above.
        assertEquals(listOf(0x02, 0x58), device.peek(0x68, 2).map { it.toInt() and 0xFF })
        // ControlMode was poked as 1, so 0 here can only come from the single-room application's
        // override.
        assertEquals(0, device.peek(0x6E, 1)[0].toInt())
    }
}
