package app.mid

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import apprun.AppRun
import apprun.CloudApp
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.evvarix.nfcapp.ui.activities.mid.report.ZalveNixActivity
import app.zalvenix.ReportErrorState
import app.zalvenix.ZalveNixState
import ch.evvarix.nfcapp.ui.activities.cloud.CloudLoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import quatador.QuataDorState
import standin.SimulatedNfcDevice
import statecontrol.BaseDeviceActivity
import java.time.Duration

/**
 * The two MID workflows as a MID user reaches them: logged in through the app's login screen, the
 * device read by the scan, the configuration screen's button; the activation against the device
 * stand-in, the report generated through the cloud stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudApp::class)
class MidWorkflowsTest {

    /** The built-in VAV device (a MID device, its lock open, with its MID sensor), unpowered. */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x68, 0x01, 0xF4) // Setpoint 500
        poke(0x7D, 1)
        poke(0x88, 0, 0, 0, 0, 0, 0, 0, 0x77)
        sealBlock(0x1C, 124)
    }

    @Before
    fun midUser() = CloudApp.cloud.addUser("anna@example.org", "right", "MID")

    @After
    fun closeCloud() = AppRun.closeCloud()

    /** Reads the device, logs in from the configuration screen's cloud menu and taps its button; the device stays on the phone. */
    private fun <A : Activity> openFromConfiguration(button: String, screen: Class<A>): ActivityController<A> {
        val configuration = AppRun.readConfiguration(device).get()
        AppRun.login(configuration, "anna@example.org", "right")
        AppRun.tap(configuration, "2") // the workflow and report buttons are on the second screen
        AppRun.tap(configuration, button)
        return AppRun.open(configuration, screen).also { AppRun.hold(it, device) }
    }

    private fun BaseDeviceActivity.click(id: Int) = findViewById<Button>(id).performClick()

    /** Waits for the state while time passes on the main looper too (the activation waits before it writes). */
    private fun reached(screen: BaseDeviceActivity, state: Any) = assertTrue("${screen.stateHandler.currentState}: ${AppRun.texts(screen)}",
        AppRun.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); screen.stateHandler.currentState == state })

    @Test
    fun activationWritesTheValuesAndTheActivationAndEndsWhenTheDeviceHasLockedItself() {
        val screen = openFromConfiguration("Activate MID", QuataDorActivity::class.java).get()
        reached(screen, QuataDorState.MID_ACTIVATION_CONFIGURATION)

        screen.click(R.id.button_forward)
        assertEquals(QuataDorState.MID_ACTIVATION_REVIEW, screen.stateHandler.currentState)
        // writing needs the terms accepted
        assertEquals(false, screen.findViewById<Button>(R.id.button_forward).isEnabled)
        screen.findViewById<LinearLayout>(R.id.head).findViewWithTag<CheckBox>("stateTerms").performClick()
        screen.click(R.id.button_forward)

        reached(screen, QuataDorState.MID_ACTIVATION_RUNNING)
        assertEquals(1, device.peek(0x7F, 1)[0].toInt()) // the activation was written
        assertTrue(device.peek(0x80, 4).any { it.toInt() != 0 }) // and the commissioning time before it
        // the device's firmware sets its MID lock; the screen's polling sees it
        device.poke(0x7E, 1)
        device.sealBlock(0x1C, 124)
        reached(screen, QuataDorState.MID_ACTIVATION_RESULT_OK)
    }

    /** Opens the report screen, takes the English template without pictures and stops before generating. */
    private fun reportToGenerate(): ZalveNixActivity {
        val screen = openFromConfiguration("Create MID report", ZalveNixActivity::class.java).get()
        reached(screen, ZalveNixState.SELECT_TEMPLATE_BUTTONS_ENABLED)

        AppRun.tap(screen, "MID report (English)")
        assertEquals(ZalveNixState.REPORT_INFORMATION, screen.stateHandler.currentState)
        screen.click(R.id.button_forward)
        assertEquals(ZalveNixState.SELECT_PICTURE, screen.stateHandler.currentState)
        screen.click(R.id.button_backward) // skip the pictures
        assertEquals(ZalveNixState.ADDITIONAL_INFORMATION, screen.stateHandler.currentState)
        return screen
    }

    @Test
    fun reportIsGeneratedInTheCloudFromTheChosenTemplateAndOpened() {
        val screen = reportToGenerate()
        screen.click(R.id.button_forward)

        // the loaded PDF is handed to a viewer
        var viewed = false
        assertTrue(AppRun.idleUntil { viewed = viewed || generateSequence { shadowOf(screen).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW }; viewed })
        val report = CloudApp.cloud.reports().single()
        assertEquals("MID", report.type)
        assertEquals("0000000000000077", report.sensorSerial)
        assertTrue(String(report.pdf).contains("vav_mid_en"))
    }

    @Test
    fun aFailedGenerationShowsTheErrorForItsCause() {
        val screen = reportToGenerate()
        CloudApp.cloud.failWith("report/v1/reports", 503)
        screen.click(R.id.button_forward)
        reached(screen, ReportErrorState.GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE)
        assertTrue(AppRun.texts(screen).contains(screen.getString(R.string.mid_report_error_text_upload_cloud_not_available)))
    }

    @Test
    fun aFailedGenerationAfterAnotherUserSignedInMeanwhileNamesThat() {
        CloudApp.cloud.addUser("ben@example.org", "other", "MID")
        val screen = reportToGenerate()
        AppRun.signIn(Robolectric.buildActivity(CloudLoginActivity::class.java).setup().get(), "ben@example.org", "other")
        CloudApp.cloud.failWith("report/v1/reports", 503)
        screen.click(R.id.button_forward)
        reached(screen, ReportErrorState.RECOVERABLE_ERROR_GENERATE_REPORT_WRONG_USER)
    }
}
