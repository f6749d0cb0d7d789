/*
 * Runs the configuration screen that AppRun.readConfiguration opens after scanning a simulated
 * device, using AppRun helpers that edit, tap and read values by their visible label. The tests
 * follow an edit through AssistantTransmitActivity into device memory and back, and a connection
 * lost during the write. They also cover switching screens by number, rounding and range limits of
 * entered values, a device held to the screen with and without pending edits, and a workflow
 * returning to the screen.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.view.View
import android.widget.EditText
import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.resetandrestart.ResetAndRestartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SimulatedNfcDevice

/** The configuration screen the scan opens on the device stand-in, used through its own views. */
@RunWith(RobolectricTestRunner::class)
class ConfigurationActivityTest {

    /**
     * The raw Setpoint 555 is shown as 55.5, one decimal place, so an entered 60 is written as raw
     * 600, the bytes 0x02 0x58.
     */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x02, 0x2B, 0x04, 0xB0, 0x00, 0x64) // Setpoint 555, Vmax 1200, Vmin 100
        sealBlock(0x1C, 124)
    }

    /**
     * Runs before each test, since every test reads a configuration first.
     */
    @Before
    fun startProviders() = AppRun.startProviders()

    /**
     * isShown also needs every ancestor to be visible, so a view inside a hidden layout counts as
     * not shown.
     */
    private fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).isShown

    @Test
    fun anEditIsWrittenToTheDeviceAndShownAfterTheReadBack() {
        val screen = AppRun.readConfiguration(device).get()
        assertEquals("55.5", AppRun.value(screen, "Setpoint"))
        // Nothing has been edited yet, so the write button row is hidden.
        assertFalse(shown(screen, R.id.write_button_layout))

        AppRun.edit(screen, "Setpoint", "60")
        AppRun.tap(screen, screen.getString(R.string.configui_write_changes))
        val write = AppRun.open(screen, AssistantTransmitActivity::class.java)
        // The write runs only once the device is held to the transmit screen.
        AppRun.hold(write, device)

        // the configuration screen the user is brought back to (CLEAR_TOP) shows the values read back, nothing left to write
        val back = AppRun.open(write.get(), ConfigurationActivity::class.java).get()
        assertEquals(listOf<Byte>(0x02, 0x58), device.peek(0x68, 2).toList()) // 600
        assertEquals("60.0", AppRun.value(back, "Setpoint"))
        assertFalse(AppRun.texts(back).contains(back.getString(R.string.status_text_write_required)))
        assertFalse(shown(back, R.id.write_button_layout))
    }

    @Test
    fun aDeviceTakenAwayDuringTheWriteShowsTheLostConnectionAndIsWrittenWhenHeldAgain() {
        val screen = AppRun.readConfiguration(device).get()
        AppRun.edit(screen, "Setpoint", "60")
        device.loseTagAfter(1) // taken away as the write starts
        AppRun.tap(screen, screen.getString(R.string.configui_write_changes))
        val write = AppRun.open(screen, AssistantTransmitActivity::class.java)
        val lost = write.get().getString(R.string.hint_lost_nfc_connection)
        // The lost-connection hint appears asynchronously, so the test waits for it.
        assertTrue(AppRun.idleUntil { AppRun.texts(write.get()).contains(lost) })

        // Holding the device again to the same transmit screen completes the write.
        AppRun.hold(write, device)
        AppRun.open(write.get(), ConfigurationActivity::class.java)
        assertEquals(listOf<Byte>(0x02, 0x58), device.peek(0x68, 2).toList()) // 600
    }

    @Test
    fun otherScreensShowTheirValuesAndTakeEdits() {
        val screen = AppRun.readConfiguration(device).get()
        AppRun.tap(screen, "2")
        assertEquals("55.5", AppRun.value(screen, "Setpoint"))
        AppRun.edit(screen, "Minimum air flow", "150")
        assertEquals("150", AppRun.value(screen, "Minimum air flow"))
        // An edit on this screen brings up the write button row as well.
        assertTrue(shown(screen, R.id.write_button_layout))

        AppRun.tap(screen, "3")
        assertEquals("No", AppRun.value(screen, "MID device"))

        // the device values: no demo text outside demo mode, and no Back/Next where no state gives them an action
        AppRun.tap(screen, "4")
        assertFalse(AppRun.texts(screen).contains("demo"))
        // Both buttons must be hidden for the assertion to pass.
        assertFalse(shown(screen, R.id.button_backward) || shown(screen, R.id.button_forward))
        AppRun.tap(screen, "1")
        assertEquals("55.5", AppRun.value(screen, "Setpoint"))
    }

    @Test
    fun anEnteredValueIsRoundedAndHeldInItsRangeAndAReleaseCodeValueTakesNoEdit() {
        val screen = AppRun.readConfiguration(device).get()
        AppRun.tap(screen, "2")
        AppRun.edit(screen, "Setpoint", "60.04")
        // 60.04 is rounded to one decimal place, giving 60.0.
        assertEquals("60.0", AppRun.value(screen, "Setpoint"))
        AppRun.edit(screen, "Setpoint", "150")
        // 150 lies above the highest value accepted, so it is held at 100.0.
        assertEquals("100.0", AppRun.value(screen, "Setpoint"))

        AppRun.tap(screen, "Maximum air flow")
        // Maximum air flow needs a release code, so tapping it leaves its editor unfocused.
        assertFalse(AppRun.row(screen, "Maximum air flow").findViewById<EditText>(R.id.editorView).isFocused)
    }

    @Test
    fun aDeviceHeldToTheScreenIsWrittenOnlyWithAnEdit() {
        val screen = AppRun.readConfiguration(device)
        AppRun.hold(screen, device)
        // Held without edits, the screen only connects and starts no activity.
        assertTrue(AppRun.idleUntil { screen.get().nfcDeviceComManager.isConnected() })
        assertNull(shadowOf(screen.get()).nextStartedActivity)

        AppRun.edit(screen.get(), "Setpoint", "60")
        AppRun.hold(screen, device)
        // With an edit pending, holding the device starts the transmit screen.
        assertEquals(AssistantTransmitActivity::class.java.name, AppRun.nextStarted(screen.get()).resolveActivity(screen.get().packageManager).className)
    }

    @Test
    fun theScreenIsWholeAgainWhenAWorkflowReturns() {
        val screen = AppRun.readConfiguration(device)
        AppRun.tap(screen.get(), "2")
        AppRun.tap(screen.get(), "Reset configuration")
        val reset = AppRun.open(screen.get(), ResetAndRestartActivity::class.java).get()
        // Back leaves the reset workflow, which then finishes.
        reset.onBackPressed()
        assertTrue(reset.isFinishing)

        // The result goes back to the same configuration screen instance, which must show its
        // values on the second screen and after switching to the first.
        AppRun.returnResult(reset, screen.get())
        assertEquals("55.5", AppRun.value(screen.get(), "Setpoint"))
        AppRun.tap(screen.get(), "1")
        assertEquals("55.5", AppRun.value(screen.get(), "Setpoint"))
    }
}
