package ch.evvarix.nfcapp.ui.activities.reports

import android.content.Intent
import apprun.AppRun
import apprun.CloudApp
import ch.evvarix.nfcapp.ui.activities.AssistantScanActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import report.controller.ReportErrorType
import standin.SimulatedNfcDevice
import java.io.File

/** A scanned device's reports, opened with the configuration screen's report buttons, from the cloud the URL setting names at start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CloudApp::class)
class ShowReportsActivityTest {

    private val sensor = "0000000000000077"

    /** The built-in VAV device with its MID sensor (serial ...77). */
    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply {
        poke(0x1C, 1, 0, 0, 1)
        poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        poke(0x88, 0, 0, 0, 0, 0, 0, 0, 0x77)
        sealBlock(0x1C, 124)
    }

    @Before
    fun signIn() {
        CloudApp.cloud.addUser("anna@example.org", "right")
        AppRun.login(Robolectric.buildActivity(AssistantScanActivity::class.java).setup().get(), "anna@example.org", "right")
    }

    @After
    fun tearDown() = AppRun.closeCloud()

    /** The configuration screen of the device read by the scan screen. */
    private val configuration by lazy {
        AppRun.readConfiguration(device).get().apply {
            AppRun.tap(this, "2") // the report buttons are on the second screen
        }
    }

    /** Taps the report button on the configuration screen; the reports screen settles on a viewer or an error. */
    private fun openReports(button: String): ShowReportsActivity {
        val app = RuntimeEnvironment.getApplication()
        // what the screens started before is behind the user now
        while (shadowOf(app).nextStartedActivity != null) continue
        AppRun.tap(configuration, button)
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == ShowReportsActivity::class.java.name }
        val reports = Robolectric.buildActivity(ShowReportsActivity::class.java, intent).setup().get()
        AppRun.idleUntil { viewer(reports) != null || reports.stateUi.currentState.isError }
        return reports
    }

    private fun viewer(reports: ShowReportsActivity): Intent? =
        shadowOf(reports).peekNextStartedActivityForResult()?.intent?.takeIf { it.action == Intent.ACTION_VIEW }

    @Test
    fun theSensorsCalibrationCertificateAndTheDevicesCommissioningReportAreHandedToAViewer() {
        val certificate = "%PDF-1.4\n% calibration certificate $sensor\n%%EOF\n".toByteArray()
        CloudApp.cloud.addReport("PERFORMANCE", null, null, sensor, "%PDF other".toByteArray())
        CloudApp.cloud.addReport("CALIBRATION", null, null, sensor, certificate)

        val reports = openReports("Calibration certificates")

        assertEquals("content://ch.evvarix.nfcassistant.provided_files/cache/report.pdf", viewer(reports)?.data.toString())
        assertArrayEquals(certificate, File(reports.cacheDir, "report.pdf").readBytes())

        // the commissioning report is made by the cloud from the device's data (its NFC id, the scan's SIC being null)
        val commissioning = openReports("Commissioning reports")
        assertEquals("content://ch.evvarix.nfcassistant.provided_files/cache/commissioning_3F090807060504.pdf", viewer(commissioning)?.data.toString())
        assertTrue(File(commissioning.cacheDir, "commissioning_3F090807060504.pdf").readText().contains("DDV01000001/1.0"))
    }

    /** A server error ends in the load error, an unavailable cloud in its own error, a list without the type in "not available". */
    @Test
    fun cloudErrorsEndInTheScreensErrorStates() {
        CloudApp.cloud.failWith("report/v1/reports", 500)
        assertEquals(ReportErrorType.ERROR_LOAD_REPORT, openReports("Commissioning reports").stateUi.currentState)
        assertTrue(CloudApp.cloud.received("report/v1/reports/commissioning").isNotEmpty())

        CloudApp.cloud.failWith("report/v1/reports", 503)
        assertEquals(ReportErrorType.ERROR_CLOUD_NOT_AVAILABLE, openReports("Calibration certificates").stateUi.currentState)

        CloudApp.cloud.stopFailing()
        CloudApp.cloud.addReport("PERFORMANCE", null, null, sensor, "%PDF other".toByteArray())
        assertEquals(ReportErrorType.ERROR_REPORT_NOT_AVAILABLE, openReports("Calibration certificates").stateUi.currentState)
    }
}
