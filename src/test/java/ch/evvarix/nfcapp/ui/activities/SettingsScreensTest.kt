/*
 * Covers the connection settings with a simulated gateway in reach, and the release code screen.
 * Each test starts the providers and puts a new gateway in reach before building any screen;
 * connectGateway goes from the scan screen to the connection settings and connects the gateway
 * found there. rows reads every child of the radio group as a ConnectionSettingsItemView, and name
 * returns a row's editable name field. The tests check that the checked row, the gateway's own
 * state and the converter stored in the application preferences agree after connecting, renaming
 * and switching to built-in NFC. The release code test drives the input and idles past the typing
 * pause before reading the validation state.
 */
package ch.evvarix.nfcapp.ui.activities

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import apprun.AppRun
import apprun.BluetoothApp
import app.gateway.PeripheralInfo
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.EvvarixAssistantApplication
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The connection settings (the gateway stand-in in reach) and the release code screen, with the app's own Application and component. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BluetoothApp::class)
class SettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication() as EvvarixAssistantApplication
    private lateinit var gateway: SimulatedGateway

    @Before
    fun start() {
        AppRun.startProviders()
        gateway = SimulatedGateway.newInReach()
    }

    /**
     * Every child of the group is cast, so a child of another type throws ClassCastException.
     */
    private fun ConnectionSettingsActivity.rows() = findViewById<ViewGroup>(R.id.connection_entries_radio_group).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as ConnectionSettingsItemView }
    }

    private fun ConnectionSettingsItemView.name() = findViewById<EditText>(R.id.name_text)

    @Test
    fun theGatewayTheScanFindsIsConnectedFromTheScanScreensConnectionSettings() {
        val settings = AppRun.connectGateway(Robolectric.buildActivity(AssistantScanActivity::class.java).setup().get()).get()
        // single asserts exactly one gateway row, the one found in reach.
        val row = settings.rows().single()
        assertTrue(row.isChecked)
        assertFalse(settings.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view).isChecked)
        // only a connected gateway's name can be edited
        assertTrue(row.name().isFocusable)
        // The stored converter's address equals the gateway's, so the connection was saved in the
        // preferences.
        assertEquals(gateway.address(), app.applicationPreferences.bluetoothConverter!!.address)
        assertTrue(gateway.isConnected())
    }

    @Test
    fun theConnectedGatewayKeepsANewNameAndRefusesAnEmptyOne() {
        val settings = AppRun.connectGateway(Robolectric.buildActivity(AssistantScanActivity::class.java).setup().get()).get()
        val name = settings.rows().single().name()
        // Types into the name field and commits with the Done action. It then idles until the
        // latest dialog is no longer showing, so the rename has finished before the checks.
        fun rename(to: String) {
            name.requestFocus()
            name.setText(to)
            name.onEditorAction(EditorInfo.IME_ACTION_DONE)
            AppRun.idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        }
        rename("Hall 2 gateway")
        // The new name must be on the gateway itself, in the field, and in the stored converter.
        assertEquals("Hall 2 gateway", gateway.getName())
        assertEquals("Hall 2 gateway", name.text.toString())
        assertEquals("Hall 2 gateway", app.applicationPreferences.bluetoothConverter!!.name)

        // the gateway refuses an empty name: the failed rename is only logged, the gateway and the app keep the name
        rename("")
        assertEquals("Hall 2 gateway", gateway.getName())
        assertEquals("Hall 2 gateway", app.applicationPreferences.bluetoothConverter!!.name)
    }

    @Test
    fun theStoredConverterStaysListedAndCheckedWhenTheScanDoesNotFindIt() {
        AppRun.bluetoothOn()
        // Stored before the screen is built, so the screen starts with this converter as the
        // current one.
        app.applicationPreferences.setBluetoothConverter(PeripheralInfo("00:11:22:33:44:55", "Gateway 7"))
        val activity = Robolectric.buildActivity(ConnectionSettingsActivity::class.java).setup().get()
        // Idling lets the screen's startup work settle before the rows are read.
        ShadowLooper.idleMainLooper()

        // first rather than single: other rows may be listed besides the stored one.
        val row = activity.rows().first()
        assertTrue(row.isChecked)
        assertFalse(activity.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view).isChecked)
        assertEquals("Gateway 7", row.name().text.toString())

        // choosing built-in NFC clears the stored converter
        activity.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view).performClick()
        assertEquals(null, app.applicationPreferences.bluetoothConverter)
    }

    @Test
    fun anEnteredReleaseCodeIsValidatedAfterTheTypingPause() {
        val activity = Robolectric.buildActivity(ReleaseCodeSettingsActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.releaseCodeEditText)
        val state = activity.findViewById<TextView>(R.id.inputStateText)
        val add = activity.findViewById<Button>(R.id.addButton)

        input.setText("ABCD-1234")
        // Right after typing, the state text is still invisible; validation waits for the pause.
        assertEquals(View.INVISIBLE, state.visibility)
        // Advancing the looper by 1000 ms passes the typing pause, so the format check runs.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.release_code_state_invalid_format), state.text.toString())
        // Add stays disabled while the code is invalid.
        assertFalse(add.isEnabled)

        // well formed, but no code passes the issuer's check
        input.setText("Service;Service access;ElevatedAccess;2999-12-31;0123ABCD")
        // The same pause again before the checksum result can be read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.release_code_state_invalid_checksum), state.text.toString())
        assertFalse(add.isEnabled)
    }
}
