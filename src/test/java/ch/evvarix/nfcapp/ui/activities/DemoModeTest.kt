package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import apprun.AppRun
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * A simulated device of a built-in profile, chosen in the settings' demo mode (each device its list
 * offers) or in the scan screen's simulate menu (debug mode, "VAV controller"): its configuration
 * screen opens with the profile's sample values.
 */
@RunWith(RobolectricTestRunner::class)
class DemoModeTest {

    @Before
    fun startProviders() = AppRun.startProviders()

    /** The scan screen as the launcher leaves it. */
    private fun scan(): ActivityController<AssistantScanActivity> =
        Robolectric.buildActivity(AssistantScanActivity::class.java, ScanActivity.createScanIntent()).setup()

    /** The settings opened from the scan screen's menu. */
    private fun settings(scan: ActivityController<AssistantScanActivity>): SettingsActivity {
        scan.get().onOptionsItemSelected(AppRun.menuItem(scan.get(), R.id.action_showSettings))
        val settings = AppRun.open(scan.get(), SettingsActivity::class.java).get()
        scan.pause().stop()
        return settings
    }

    /** Back from the settings: the scan screen comes to the front again. */
    private fun back(settings: SettingsActivity, scan: ActivityController<AssistantScanActivity>) {
        settings.onBackPressed()
        scan.restart().start().resume()
        ShadowLooper.idleMainLooper()
    }

    /** Setpoint's sample value 500, shown with the profile's factor 0.1. */
    private fun assertSampleValues(configuration: Activity) =
        assertTrue(AppRun.texts(configuration), AppRun.texts(configuration).contains("Setpoint | 50.0 | %"))

    /** Each row shows a value, and the header a serial number: none blank, none "null". */
    private fun assertEveryValueShown(configuration: Activity) {
        val values = AppRun.views(configuration).filter { it.id == R.id.parameter_box && it.isShown }.map { it.findViewById<TextView>(R.id.displayView).text }
        val serial = configuration.findViewById<TextView>(R.id.text_header_3).text
        assertTrue(AppRun.texts(configuration), values.isNotEmpty() && (values + serial).none { it.isBlank() || it == "null" })
    }

    @Test
    fun demoModeOpensEachSimulatedDeviceOfTheListWithSampleValues() {
        val picked = mutableListOf<String>()
        val scan = scan()
        do {
            val settings = settings(scan)
            if (picked.isEmpty()) AppRun.tap(settings, "Demo mode")
            AppRun.tap(settings, "Simulated device")
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            val devices = (1 until list.count).map { list.adapter.getItem(it).toString() }
            val choice = picked.size + 1
            picked += devices[picked.size]
            list.performItemClick(list.adapter.getView(choice, null, list), choice, list.adapter.getItemId(choice))
            ShadowLooper.idleMainLooper()
            assertTrue(AppRun.texts(settings), AppRun.texts(settings).contains("Simulated device | ${picked.last()}"))

            back(settings, scan)
            val configuration = AppRun.open(scan.get(), ConfigurationActivity::class.java)
            assertEveryValueShown(configuration.get())
            AppRun.back(configuration, scan)
        } while (picked.size < devices.size)
        assertEquals(listOf("CQ BACnet", "Contoso LC", "PR-BAC/mod KPI Plus Curve", "VAV controller", "VRU D3 / M1 / M1R v3"), picked)
    }

    @Test
    fun theSimulateMenuInDebugModeOpensTheBuiltInProfilesConfigurationWithSampleValues() {
        val scan = scan()
        val settings = settings(scan)
        settings.settingsFragment.scrollToPreference("ch.evvarix.nfcapp.application_version")
        AppRun.idleUntil { AppRun.texts(settings).contains("Version") }
        repeat(5) { AppRun.tap(settings, "Version") }
        back(settings, scan)

        // the toolbar's menu: its simulate submenu fills once the profiles are loaded
        val menu = scan.get().findViewById<Toolbar>(R.id.app_bar).menu as MenuBuilder
        AppRun.idleUntil { menu.findItem(R.string.dummyMenu_simulate_internal) != null }
        val simulate = menu.findItem(R.string.dummyMenu_simulate_internal)
        menu.performItemAction(simulate, 0) // opens its submenu
        val internal = simulate.subMenu as MenuBuilder
        val powered = (0 until internal.size()).map { internal.getItem(it) }.first { it.title.toString() == "01x000001 PROFILE_DDV_01_000001.xmlP" }
        internal.performItemAction(powered, 0)
        assertSampleValues(AppRun.open(scan.get(), ConfigurationActivity::class.java).get())
    }
}
