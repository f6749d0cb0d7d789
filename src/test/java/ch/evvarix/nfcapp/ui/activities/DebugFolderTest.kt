package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import apprun.AppRun
import ch.evvarix.nfcapp.R
import ch.ergon.android.util.LogFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import standin.SimulatedNfcDevice
import standin.StorageDocuments
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The debug folder as a user sets it up in the settings (debug mode, the options ticked, the folder
 * granted in the picker): the app reads external profiles from it, writes its logs there, and the
 * log viewer shows and shares them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h4000dp") // a tall screen: the settings list shows its debug options without scrolling
class DebugFolderTest {

    @get:Rule
    val storage = TemporaryFolder()

    private val folder get() = File(storage.root, "Exampleco")

    @Before
    fun start() = AppRun.startProviders()

    /**
     * From the launcher to the scan screen, then its settings: debug mode (Version tapped five
     * times), file logging (it asks for the folder: chosen in the picker), then [options].
     */
    private fun scanWithDebugOptions(vararg options: String): ActivityController<AssistantScanActivity> {
        val tree = StorageDocuments.install(storage.root, folder.apply { mkdir() }.name)
        val startUp = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        // the launcher loads the profiles (validating them takes a while on a cold start) before the agreement shows
        (1..6).any { AppRun.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true } }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val scan = Robolectric.buildActivity(AssistantScanActivity::class.java, AppRun.nextStarted(startUp)).setup()
        scan.get().onOptionsItemSelected(AppRun.menuItem(scan.get(), R.id.action_showSettings))
        val settings = AppRun.open(scan.get(), SettingsActivity::class.java).get()
        repeat(5) { AppRun.tap(settings, "Version") }
        AppRun.tap(settings, "Logcat logging")
        AppRun.tap(settings, "File logging")
        val request = AppRun.open(settings, RequestDebugPermissionsActivity::class.java).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val picker = AppRun.nextStarted(request)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        shadowOf(request).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree))
        assertTrue(request.isFinishing)
        options.forEach { AppRun.tap(settings, it) }
        settings.finish()
        return scan
    }

    /** The app's last request to bring the log viewer to the front for [type] (every error logged brings it again). */
    private fun logRequest(from: Activity, type: LogFilter): Intent {
        var shown: Intent? = null
        AppRun.idleUntil {
            generateSequence { shadowOf(from).nextStartedActivity }.filter { it.getStringExtra("logFileType") == type.name }.forEach { shown = it }
            shown != null
        }
        assertEquals(ShowLogActivity::class.java.name, shown!!.component!!.className)
        return shown!!
    }

    /** The log viewer as the app last brought it to the front for [type]. */
    private fun logViewer(from: Activity, type: LogFilter): Activity =
        Robolectric.buildActivity(ShowLogActivity::class.java, logRequest(from, type)).setup().get()

    private fun shownLog(log: Activity) = shadowOf(log.findViewById<WebView>(R.id.log_view)).lastLoadDataWithBaseURL.data

    /** Taps the log viewer's menu entry and answers what the share hands on: the file's name and bytes. */
    private fun share(log: Activity, item: Int): Pair<String, ByteArray> {
        log.onOptionsItemSelected(AppRun.menuItem(log, item))
        val send = AppRun.nextStarted(log)
        assertEquals(Intent.ACTION_SEND, send.action)
        val file = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ch.evvarix.nfcassistant.provided_files", file.authority)
        return file.lastPathSegment!! to File(log.cacheDir, file.lastPathSegment!!).readBytes()
    }

    private fun zipEntries(zip: ByteArray): List<String> =
        ZipInputStream(zip.inputStream()).let { entries -> generateSequence { entries.nextEntry?.name }.toList() }

    @Test
    fun anErrorLoggedOpensTheLogViewerWhichSharesTheLogAndAllLogs() {
        val scan = scanWithDebugOptions("Show log on errors")
        // the device is taken away while it is read: the scan fails and logs it
        AppRun.hold(scan, SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply { loseTagAfter(2) })
        val log = logViewer(scan.get(), LogFilter.ERROR)
        assertTrue(shownLog(log), shownLog(log).contains("Scanning failed"))

        val (name, bytes) = share(log, R.id.action_share_log)
        assertTrue(name, name.startsWith("Demo_Companion_All_Errors_"))
        assertTrue(String(bytes).contains("Scanning failed"))
        val (zipName, zip) = share(log, R.id.action_share_all_logs)
        assertEquals("logFiles.zip", zipName)
        val logs = zipEntries(zip)
        assertTrue(logs.toString(), logs.any { it.startsWith("Demo_Companion_Debug_") } && logs.any { it.startsWith("Demo_Companion_All_Errors_") })
        assertEquals(logs.sorted(), File(folder, "logs").list()!!.sorted())
    }

    @Test
    fun externalProfilesLoadFromTheFolderAndABrokenOneIsReportedInTheProfileErrorLog() {
        val scan = scanWithDebugOptions("Show log on errors", "External profiles").get()
        scan.assets.open("profiles/PROFILE_DDV_01_000001.xml").copyTo(File(folder, "PROFILE_DDV_01_000001.xml").outputStream())
        File(folder, "PROFILE_DDV_06_290060.xml").writeText("<deviceProfile headerVersion=")
        val reported = "PE: profile PROFILE_DDV_06_290060.xml could not be loaded"

        val reload = AppRun.menuItem(scan, R.id.action_reload_profiles)
        assertTrue(reload.isVisible) // offered with external profiles on
        scan.onOptionsItemSelected(reload)
        // the profile errors are written to the folder's profile error log (the broken profile is the last one loaded)
        val profileErrors = { File(folder, "logs").listFiles()?.singleOrNull { it.name.startsWith("Demo_Companion_Profile_Errors_") }?.readText() }
        assertTrue(AppRun.idleUntil { profileErrors()?.contains(reported) == true })
        val log = logViewer(scan, LogFilter.PROFILE_ERROR)
        assertEquals(log.getString(R.string.screen_title_profile_error_log_file), log.findViewById<TextView>(R.id.text_header_1).text.toString())
        assertTrue(shownLog(log), shownLog(log).contains(reported))
        val (zipName, zip) = share(log, R.id.action_share_all_profiles)
        assertEquals("externalProfiles.zip", zipName)
        assertEquals(listOf("PROFILE_DDV_01_000001.xml", "PROFILE_DDV_06_290060.xml"), zipEntries(zip).sorted())

        // the scan screen's debug menu offers the folder's profile to simulate as an external one
        val menu = MenuBuilder(scan).also { scan.onCreateOptionsMenu(it); scan.onPrepareOptionsMenu(it) }
        assertTrue(AppRun.idleUntil { menu.findItem(R.string.dummyMenu_simulate_external) != null })
        val external = menu.findItem(R.string.dummyMenu_simulate_external).subMenu!!
        assertTrue((0 until external.size()).all { external.getItem(it).title.toString().startsWith("01x000001 PROFILE_DDV_01_000001.xml") })
    }

    @Test
    fun theErrorLogViewerInFrontTurnsToTheProfileErrorLogWhenTheAppAsksForIt() {
        val scan = scanWithDebugOptions("Show log on errors", "External profiles")
        AppRun.hold(scan, SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124).apply { loseTagAfter(2) })
        val log = Robolectric.buildActivity(ShowLogActivity::class.java, logRequest(scan.get(), LogFilter.ERROR)).setup()
        File(folder, "PROFILE_DDV_06_290060.xml").writeText("<deviceProfile headerVersion=")
        scan.get().onOptionsItemSelected(AppRun.menuItem(scan.get(), R.id.action_reload_profiles))

        // the viewer in front (singleTop) is handed the request for the profile error log
        log.newIntent(logRequest(scan.get(), LogFilter.PROFILE_ERROR))
        assertEquals(log.get().getString(R.string.screen_title_profile_error_log_file), log.get().findViewById<TextView>(R.id.text_header_1).text.toString())
        assertTrue(shownLog(log.get()), shownLog(log.get()).contains("PE: profile PROFILE_DDV_06_290060.xml could not be loaded"))
    }
}
