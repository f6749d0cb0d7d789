/*
 * Two tests open the reset and restart screen from the second page of the configuration screen.
 * Each reads the device first, then normally holds it to the new screen with AppRun.hold. The
 * reset path must show a bold warning and leave the byte at 0x7B alone until the reset button is
 * tapped, then reach RESTART_IN_PROGRESS with that byte set to 1. The restart path first fails
 * with the tag lost and backs out, then reopens from the same configuration screen. It must then
 * reach RESTART_IN_PROGRESS with 0x7C set to 1. Both tests leave through exit.
 */
package ch.evvarix.nfcapp.ui.activities.resetandrestart

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import app.reset.state.ResetState
import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ConfigurationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.SimulatedNfcDevice

/**
 * Reset and restart from the configuration screen's buttons after a scan, on the device stand-in
 * held to the phone.
 */
@RunWith(RobolectricTestRunner::class)
class ResetAndRestartActivityTest {

    /**
     * The two keepModelInEeprom calls tie model ids 7 and 8 to single bytes at 0x7B and 0x7C,
     * which the tests peek to see the reset and restart writes.
     */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x30, 0x12, 0x34, 0x56, 0x78, 0x9A, 0xBC, 0xDE, 0xF0)
        sealBlock(0x1C, 124)
        setPowerCode(1)
        keepModelInEeprom(7, 0x7B, 1) // ResetConfiguration
        keepModelInEeprom(8, 0x7C, 1) // RestartDevice
    }

    @Before
    fun startProviders() = AppRun.startProviders()

    /** A scan, then the configuration screen's button with this text opens the reset and restart screen. */
    private fun openFromConfiguration(button: String) = restartFrom(AppRun.readConfiguration(device).get(), button)

    /**
     * With held = false AppRun.hold is skipped; the failing restart run uses this together with
     * loseTagAfter(0).
     */
    private fun restartFrom(configuration: ConfigurationActivity, button: String, held: Boolean = true): ResetAndRestartActivity {
        AppRun.tap(configuration, "2") // the second screen holds the service buttons
        AppRun.tap(configuration, button)
        val screen = AppRun.open(configuration, ResetAndRestartActivity::class.java)
        if (held) AppRun.hold(screen, device)
        return screen.get()
    }

    /**
     * The exit button must finish the screen and start the scan action, whose intent
     * AppRun.nextStarted returns.
     */
    private fun exit(screen: ResetAndRestartActivity) {
        AppRun.tap(screen, screen.getString(R.string.reset_configuration_exit_button))
        assertTrue(screen.isFinishing)
        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", AppRun.nextStarted(screen).action)
    }

    @Test
    fun resetIsConfirmedWrittenAndLeavesForTheScanScreen() {
        val screen = openFromConfiguration("Reset configuration")
        assertEquals(ResetState.RESET_CONFIGURATION_WARNING, screen.stateHandler.currentState)
        val warning = screen.findViewById<TextView>(R.id.warning_text).text as Spanned // bold, not its tags
        assertEquals("All settings of the device are set back to their defaults.", warning.toString())
        // single() requires exactly one StyleSpan across the whole warning, and its style must be
        // bold.
        assertEquals(Typeface.BOLD, warning.getSpans(0, warning.length, StyleSpan::class.java).single().style)
        // 0 before the tap shows that opening the warning writes nothing.
        assertEquals(0, device.peek(0x7B, 1)[0].toInt())

        AppRun.tap(screen, screen.getString(R.string.reset_configuration_reset_button))
        assertTrue(AppRun.idleUntil { screen.stateHandler.currentState == ResetState.RESTART_IN_PROGRESS })
        // The byte becomes 1 only after the confirm button is tapped.
        assertEquals(1, device.peek(0x7B, 1)[0].toInt())
        exit(screen)
    }

    @Test
    fun restartWritesAtOnceWithoutUnwrittenChangesAlsoWhenTriedAgain() {
        // This configuration screen is opened once and reused for both the failing attempt and the
        // retry.
        val configuration = AppRun.readConfiguration(device).get()
        device.loseTagAfter(0) // taken away: the restart fails, and the user goes back
        val failed = restartFrom(configuration, "Restart device", held = false)
        assertTrue(AppRun.texts(failed), AppRun.idleUntil { failed.currentState()?.isError() == true })
        // isFinishing is checked before each press, so no back press is sent to a screen that is
        // already finishing.
        repeat(2) { if (!failed.isFinishing) failed.onBackPressed() } // from the error, then out
        assertTrue(AppRun.texts(failed), failed.isFinishing)

        val screen = restartFrom(configuration, "Restart device") // held again: nothing changed, no warning
        // idleUntil returns false on timeout, so the assertion fails if RESTART_IN_PROGRESS is
        // never reached.
        assertTrue(AppRun.idleUntil { screen.stateHandler.currentState == ResetState.RESTART_IN_PROGRESS })
        // The byte at 0x7C reads 1 after this second, held attempt.
        assertEquals(1, device.peek(0x7C, 1)[0].toInt())
        exit(screen)
    }
}
