/*
 * Builds SettingsActivity directly and checks which preferences its fragment offers with and
 * without debug mode, looking each up by key. The setup resets WorkManager and starts the androidx
 * startup provider under the app's authority, so the app's component is initialized before the
 * screen is built. open idles the main looper, so work posted while the screen starts has run
 * before the lookups. Debug mode is switched on in the application preferences before open,
 * because the options are checked on the screen as it is created.
 */
package ch.evvarix.nfcapp.ui.activities

import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The settings screen as the app's component injects it: which options it offers, and what they do. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication

    @Before
    fun startProviders() {
        // Resets WorkManager's delegated instance, so the startup provider below can initialize it
        // afresh for this test.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "ch.evvarix.nfcassistant.androidx-startup")
    }

    /**
     * Idling after setup lets posted work finish before the preferences are looked up.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also {
        ShadowLooper.idleMainLooper()
    }

    /**
     * findPreference returns null for a key not on the fragment's screen, which the null
     * assertions rely on.
     */
    private fun SettingsActivity.option(key: String) = settingsFragment.findPreference<Preference>(key)

    @Test
    fun withoutDebugModeTheDebugAndCloudSuppressionOptionsAreNotOfferedAndReleaseCodesOpenTheirScreen() {
        val settings = open()
        assertNull(settings.option("ch.evvarix.nfcapp.debugsettings"))
        assertNull(settings.option("ch.evvarix.nfcapp.suppress_cloud_connection"))
        // The click happens inside also, before the not-null check. The !! fails first if the key
        // is missing.
        assertNotNull(settings.option("ch.evvarix.nfcapp.release_codes")!!.also { it.performClick() })
        // nextStartedActivity takes the oldest start the settings made, which the click must have
        // produced.
        assertEquals(ReleaseCodeSettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun inDebugModeTheCloudDebugOptionsAreOfferedAndSuppressingTheCloudIsStored() {
        app.applicationPreferences.setDebugMode(true)
        val settings = open()
        assertNotNull(settings.option("ch.evvarix.nfcapp.debug_enable_cloud_communication_debug_features"))
        assertNotNull(settings.option("ch.evvarix.nfcapp.debug_enable_cloud_login"))
        val suppress = settings.option("ch.evvarix.nfcapp.suppress_cloud_connection") as CheckBoxPreference
        assertFalse(app.applicationPreferences.isCloudConnectionSuppressed)
        suppress.performClick() // not signed in: the change is taken at once
        assertTrue(app.applicationPreferences.isCloudConnectionSuppressed)
        // Suppressing the cloud connection also leaves cloud login off.
        assertFalse(app.applicationPreferences.isCloudLoginEnabled)
    }
}
