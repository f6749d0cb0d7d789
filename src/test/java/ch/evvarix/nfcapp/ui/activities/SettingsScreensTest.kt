package ch.evvarix.nfcapp.ui.activities

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import app.gateway.PeripheralInfo
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.parts.ConnectionSettingsItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = ScreenTestApp::class)
class SettingsScreensTest {

    private val app get() = RuntimeEnvironment.getApplication() as ScreenTestApp

    private fun bluetoothReady() {
        shadowOf(app.bluetoothAdapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    @Test
    fun connectionSettingsListBuiltInNfcAndWhatTheGatewayScanFinds() {
        bluetoothReady()
        val activity = Robolectric.buildActivity(ConnectionSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val nfcRow = activity.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view)
        assertTrue(nfcRow.isChecked)
        assertEquals("Built-in NFC", nfcRow.findViewById<EditText>(R.id.name_text).text.toString())
        // the gateway stand-in's scan reports no converter: no rows, the switch-on animation shows
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.connection_entries_radio_group).childCount)
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.converter_animation_image).visibility)
    }

    @Test
    fun theStoredConverterStaysListedAndCheckedWhenTheScanDoesNotFindIt() {
        bluetoothReady()
        app.preferences.setBluetoothConverter(PeripheralInfo("00:11:22:33:44:55", "Gateway 7"))
        val activity = Robolectric.buildActivity(ConnectionSettingsActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val rows = activity.findViewById<ViewGroup>(R.id.connection_entries_radio_group)
        assertEquals(1, rows.childCount)
        val row = rows.getChildAt(0) as ConnectionSettingsItemView
        assertTrue(row.isChecked)
        assertFalse(activity.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view).isChecked)
        assertEquals("Gateway 7", row.findViewById<EditText>(R.id.name_text).text.toString())

        // choosing built-in NFC clears the stored converter
        activity.findViewById<ConnectionSettingsItemView>(R.id.nfc_item_view).performClick()
        assertEquals(null, app.preferences.eepromCrcCache)
    }

    @Test
    fun anEnteredReleaseCodeIsValidatedAfterTheTypingPause() {
        val activity = Robolectric.buildActivity(ReleaseCodeSettingsActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.releaseCodeEditText)
        val state = activity.findViewById<TextView>(R.id.inputStateText)
        val add = activity.findViewById<Button>(R.id.addButton)

        input.setText("ABCD-1234")
        assertEquals(View.INVISIBLE, state.visibility)
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.release_code_state_invalid_format), state.text.toString())
        assertFalse(add.isEnabled)

        // well formed, but no code passes the issuer's check
        input.setText("Service;Service access;ElevatedAccess;2999-12-31;0123ABCD")
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(activity.getString(R.string.release_code_state_invalid_checksum), state.text.toString())
        assertFalse(add.isEnabled)
    }
}
