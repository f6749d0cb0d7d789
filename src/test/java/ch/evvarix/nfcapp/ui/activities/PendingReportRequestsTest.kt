/*
 * Takes a MID report through a cloud outage. A user with the MID role logs in on the scan screen,
 * a simulated device is read into the configuration screen, and the report screen is started from
 * there. The cloud is then made to answer the report endpoint with 503, so the report is left for
 * later. The settings, opened in debug mode, must count one pending request, explain it with the
 * cloud-down text and copy the device's app id when tapped. started pulls matching intents from
 * the application's start queue, and tearDown closes the cloud after each test.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.ClipboardManager
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.preference.Preference
import app.mid.MID_ROLE
import app.zalvenix.ReportErrorState
import apprun.AppRun
import apprun.CloudApp
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice

/** A MID report left for later while the cloud is down shows in the settings as a pending report request. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudApp::class)
class PendingReportRequestsTest {

    /**
     * A getter, so each access reads the application Robolectric built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    /** The built-in VAV device with its MID sensor. */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        // Each character's code becomes one int, spread into poke's varargs.
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x7D, 1)
        poke(0x88, 0, 0, 0, 0, 0, 0, 0, 0x77)
        sealBlock(0x1C, 124)
    }

    @After
    fun tearDown() = AppRun.closeCloud()

    /** The next screen of this type the app started (earlier screens' starts aside). */
    private fun <T : android.app.Activity> started(type: Class<T>): T {
        // Drains started intents in order until one targets the requested class. Earlier ones are
        // consumed and dropped, and first throws if none matches.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }
        // Built from the found intent, so the extras the app put in reach the new screen.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun aReportLeftForLaterIsCountedAndExplainedInTheSettingsAndItsIdCopied() {
        CloudApp.cloud.addUser("anna@example.org", "right", MID_ROLE)
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java).setup().get()
        AppRun.login(scan, "anna@example.org", "right")
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.tap(configuration, "2") // the workflow and report buttons are on the second screen
        AppRun.tap(configuration, "Create MID report")
        val report = started(ZalveNixActivity::class.java)

        // Set before the template is chosen and the report generated, so the generation meets the
        // 503.
        CloudApp.cloud.failWith("report/v1/reports", 503)
        val templates = ArrayList<View>().also {
            report.findViewById<LinearLayout>(R.id.scrollViewLinearLayout).findViewsWithText(it, "MID report (English)", View.FIND_VIEWS_WITH_TEXT)
        }
        templates.single().performClick()
        report.findViewById<Button>(R.id.button_forward).performClick()
        report.findViewById<Button>(R.id.button_backward).performClick() // no pictures
        report.findViewById<Button>(R.id.button_forward).performClick()
        // Waits for the report screen to reach the cloud-not-available state before offering to go
        // on without the report.
        AppRun.idleUntil { report.stateHandler.currentState == ReportErrorState.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE }
        AppRun.tap(report, "Continue without report")
        AppRun.idleUntil { CloudApp.cloud.received("report/v1/reports/MID").size > 1 } // the queued request tried too

        // Set before the settings activity is built below, so that screen is created with debug
        // mode on.
        app.applicationPreferences.setDebugMode(true)
        scan.onOptionsItemSelected(AppRun.menuItem(scan, R.id.action_showSettings))
        val settings = started(SettingsActivity::class.java)
        val pending = settings.settingsFragment.findPreference<Preference>("ch.evvarix.nfcapp.number_pending_report_generation_requests")!!
        // The count in the title is 1, the single report left for later in this test.
        assertEquals("1 pending report request", pending.title.toString())
        assertEquals(settings.getString(R.string.report_error_cloud_down), pending.summary.toString())

        pending.performClick()
        val copied = settings.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The clipboard holds the app id of the configuration the report was made for.
        assertEquals(report.deviceConfiguration.appId.value, copied)
    }
}
