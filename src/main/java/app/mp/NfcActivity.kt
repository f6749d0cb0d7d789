/*
 * Base activity that forwards NFC tag intents to the shared NfcDeviceSession, and is registered as
 * its connection listener between onStart and onStop. Both new intents and the launch intent go
 * through handleIntent. handleIntent passes on only intents carrying EXTRA_TAG, and only while the
 * converter preference is off. preferences and nfcDeviceComManager are lateinit, so they must be
 * assigned before onStart and onResume run.
 */
package app.mp

import android.content.Intent
import android.nfc.NfcAdapter
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.connection.ConnectionListener
import app.connection.NfcDeviceSession
import app.core.Preferences
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.BaseActivity
import ch.ergon.android.util.LogManager

abstract class NfcActivity : BaseActivity(), ConnectionListener {

    companion object {
        private val log = LogManager.TagLogger(NfcActivity::class.java)
    }

    lateinit var preferences: Preferences
    lateinit var nfcDeviceComManager: NfcDeviceSession
    /**
     * Becomes true on the first onResume and stays true for this instance.
     */
    private var intentHandled = false

    private fun handleIntent(intent: Intent) {
        log.debug("Handling %s", intent)

        if (hasNfcTagExtra(intent) && !isConverterInUse) {
            nfcDeviceComManager.handleIntent(intent)
        }
    }

    private fun hasNfcTagExtra(intent: Intent) = intent.hasExtra(NfcAdapter.EXTRA_TAG)

    /**
     * Defaults to the converter preference; subclasses may override it.
     */
    protected open val shouldHandleNfc: Boolean
        get() = isConverterInUse

    protected val isConverterInUse: Boolean
        get() = preferences.isConverterInUse()

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key opens the toolbar's overflow menu and returns whether it was shown; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            val toolbar = findViewById<View>(R.id.app_bar) as Toolbar
            return toolbar.showOverflowMenu()
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // the launch intent is not delivered through onNewIntent, so handle it once here
        if (!intentHandled) {
            intentHandled = true
            val intent = getIntent()
            handleIntent(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        // Listening stops in onStop, so connection events reach only a started activity.
        nfcDeviceComManager.addListener(this)
    }

    override fun onStop() {
        super.onStop()
        nfcDeviceComManager.removeListener(this)
    }
}
