/*
 * Robolectric tests for the launch activity's licence dialog. Each test waits through
 * AppRun.idleUntil for an AlertDialog that is showing, clicks one of its buttons, and idles the
 * main looper so the click's effects land before anything is checked. Accepting must finish the
 * activity, set the stored flag and start the scan action. That intent then builds a fresh scan
 * activity, which must show the ready state and message. Declining must finish the activity
 * without starting anything or setting the flag.
 */
package ch.evvarix.nfcapp.ui.activities

import apprun.AppRun
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The launcher's licence agreement and the scan screen it leads to, with the app's own Application and component. */
@RunWith(RobolectricTestRunner::class)
class StartUpAndScanTest {

    /**
     * Cast to the app's own Application class to reach its preferences; as a getter it is fetched
     * again on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    /**
     * Runs before every test, so each activity below is built only after AppRun.startProviders has
     * returned.
     */
    @Before
    fun startProviders() = AppRun.startProviders()

    /** The profiles load off the main thread before the agreement shows. */
    private fun agreement(): AlertDialog {
        var shown: AlertDialog? = null
        // The predicate records only an AlertDialog that is showing; one that exists but is hidden
        // does not count. A false result from idleUntil fails the test here with a message instead
        // of a null error further on.
        if (!AppRun.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { shown = it } != null }) {
            throw AssertionError("no licence agreement shown")
        }
        // Non-null here, because the predicate is only true in the same step that sets shown.
        return shown!!
    }

    @Test
    fun acceptingTheAgreementOpensTheScanScreenWhichWaitsForADevice() {
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        agreement().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Work posted to the main looper by the click runs now, before the assertions read its
        // effects.
        ShadowLooper.idleMainLooper()
        assertTrue(startUp.isFinishing)
        assertTrue(app.applicationPreferences.getFlag("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed"))
        // The intent the activity started is kept and handed to the scan activity's builder below.
        val next = shadowOf(startUp).nextStartedActivity
        assertEquals("ch.evvarix.nfcapp.ACTION_SCAN", next.action)

        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(TransmitState.READY, scan.stateUi.currentState)
        assertEquals(scan.getString(R.string.scan_ready_message), scan.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun decliningTheAgreementClosesTheAppWithoutStoringIt() {
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        agreement().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(startUp.isFinishing)
        assertNull(shadowOf(startUp).nextStartedActivity)
        assertFalse(app.applicationPreferences.getFlag("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed"))
    }
}
