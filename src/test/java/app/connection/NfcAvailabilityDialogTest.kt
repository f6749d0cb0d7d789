/*
 * Checks NfcAvailabilityDialog's outcomes under Robolectric. Each test shapes the NFC hardware
 * flag, the NFC system feature and the adapter's enabled state, shows the dialog on a freshly
 * set-up activity and reads back the latest AlertDialog. For the converter case, the settings
 * callback only sets settingsOpened, so no screen is launched. For the disabled case, the test
 * reads the intent the activity started.
 */
package app.connection

import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import ch.evvarix.nfcapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter

/** What the scan screens show when the phone cannot read NFC. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NfcAvailabilityDialogTest {

    /**
     * Lazy, so each test builds its activity at first use, after onAPhone has set the fingerprint
     * and after the test has set up NFC.
     */
    private val activity by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }
    /**
     * Set only by the Runnable handed to OpenConnectionSettingsInfo.
     */
    private var settingsOpened = false

    @Before
    fun onAPhone() {
        // on an emulator the dialog is never shown
        ShadowBuild.setFingerprint("evvarix/phone/1")
    }

    /**
     * ShadowDialog.getLatestDialog is read straight afterwards, so the dialog must be shown
     * synchronously; converterSupported picks the message and the buttons.
     */
    private fun show(converterSupported: Boolean): AlertDialog {
        NfcAvailabilityDialog(activity, NfcAvailabilityDialog.OpenConnectionSettingsInfo(R.string.connection_settings,
            Runnable { settingsOpened = true })).showNfcAvailabilityDialog(converterSupported)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * The non-null assertion holds because a shown AlertDialog's default layout contains
     * android.R.id.message.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun click(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // AlertDialog delivers button clicks through a handler message, so the listener, and the
        // finish it may call, runs only once the main looper is idled.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun withoutNfcAConverterIsOfferedOnlyWhereSupportedAndClosingEndsTheScreen() {
        ShadowNfcAdapter.setNfcHardwareExists(false)
        val withConverter = show(true)
        assertEquals(activity.getString(R.string.nfccheck_nfc_not_supported_message_converter_support), withConverter.message())
        click(withConverter, DialogInterface.BUTTON_POSITIVE)
        assertTrue(settingsOpened)

        val withoutConverter = show(false)
        assertEquals(activity.getString(R.string.nfccheck_nfc_not_supported_message), withoutConverter.message())
        // Without converter support the positive button exists but is hidden, so only the negative
        // button can close the dialog.
        assertEquals(View.GONE, withoutConverter.getButton(DialogInterface.BUTTON_POSITIVE).visibility)
        click(withoutConverter, DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun nfcSwitchedOffLeadsToTheSystemNfcSettings() {
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // With the hardware and system feature present, the adapter's disabled flag is left as the
        // only reason NFC cannot be used.
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(false)
        val dialog = show(true)
        assertEquals(activity.getString(R.string.nfccheck_nfc_disabled_message), dialog.message())
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        // Read from the shadow's queue of started intents, so the settings activity is not
        // actually opened.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
