/*
 * Tests ReusableTextComponentProvider against a proxy ConfigurationUi whose display values sit in
 * a map keyed by parameter name. The test sets values by editing that map and reads back what
 * restore writes. Each refreshGroup stores the group's current values as one entry. getRootValues
 * lists the root parameter's values from oldest to newest, five at most.
 */
package reusable.text

import app.device.config.ConfigurationUi
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ReusableTextComponentProviderTest {

    /**
     * Site is marked as the root of group location, and Room belongs to the group without being
     * its root.
     */
    private fun parameter(name: String, root: Boolean) = DisplayParameter.Builder(null).setName(name).setDisplayType(DisplayParameter.DisplayType.STRING)
        .setReusableTextComponentGroupId("location").setIsReusableTextComponentGroupRoot(root).build()

    private val site = parameter("Site", true)
    private val room = parameter("Room", false)
    private val uiProfile = UiProfile.Builder(null).setParameters(listOf(site, room)).build()
    private val values = mutableMapOf<String, Any?>()

    /** The configuration screen's model: the UI profile and the parameters' display values. */
    private val model = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigurationUi::class.java)) { _, method, args ->
        when (method.name) {
            "getUiProfile" -> uiProfile
            "getDisplayValue" -> values[(args[0] as DisplayParameter).name]
            "setDisplayValue" -> values.put((args[0] as DisplayParameter).name, args[1]).let { null }
            else -> throw UnsupportedOperationException(method.name)
        }
    } as ConfigurationUi

    @Test
    fun lastFiveEntriesOfAGroupAreOfferedRestoredAndKept() {
        val store = ReusableTextComponentStore(RuntimeEnvironment.getApplication())
        val provider = ReusableTextComponentProvider(store)
        // Six entries, one more than are kept, so Site 1 falls out.
        for (i in 1..6) {
            values["Site"] = "Site $i"
            values["Room"] = "Room $i"
            provider.refreshGroup("location", model)
        }
        assertEquals((2..6).map { "Site $it" }, provider.getRootValues(site))

        values.clear()
        // The map was emptied first, so both values found afterwards were written by restore, with
        // Room 3 taken from the entry whose root is Site 3.
        provider.restore(site, "Site 3", model)
        assertEquals(mapOf("Site" to "Site 3", "Room" to "Room 3"), values)
        // restoring made "Site 3" the most recent: a new entry now pushes out "Site 2"
        values["Site"] = "Site 7"
        // Room still reads Room 3, so this entry pairs Site 7 with it.
        provider.refreshGroup("location", model)
        assertEquals(listOf("Site 3", "Site 4", "Site 5", "Site 6", "Site 7"), provider.getRootValues(site))
        // an empty root value isn't kept; a parameter outside any group has none
        values["Site"] = " "
        provider.refreshGroup("location", model)
        assertEquals(5, provider.getRootValues(site).size)
        assertEquals(emptyList<String>(), provider.getRootValues(room))

        // the store is written two seconds after the last change, in the background
        val file = java.io.File(RuntimeEnvironment.getApplication().filesDir, "reusable_text_components.json")
        // Waits the two seconds, then checks up to 100 more times, 100 ms apart, for a file that
        // ends with a brace and names Site 7; the loop asserts nothing itself.
        runBlocking { delay(2000); repeat(100) { if (!(file.exists() && file.readText().trimEnd().endsWith("}") && file.readText().contains("Site 7"))) delay(100) } }
        assertEquals(provider.getRootValues(site), ReusableTextComponentProvider(store).getRootValues(site))
    }
}
