/*
 * Bridges the system's NFC dispatch to the scan screen inside a single onCreate, with no layout of
 * its own and no state kept.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Build
import android.os.Bundle
import setup.ActivitySetup

// Forwards the NFC tag of the launching intent to the scan screen and finishes.
class NdefDiscoveredActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivitySetup.prepare(this)
        super.onCreate(savedInstanceState)

        // The local name intent shadows the Activity property, so the launching intent is read as
        // this.intent.
        val intent = ScanActivity.createScanIntent()
        // API 33 added the typed getParcelableExtra; older releases need the deprecated untyped
        // form.
        val tag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        } else {
            @Suppress("DEPRECATION")
            this.intent.getParcelableExtra<Tag?>(NfcAdapter.EXTRA_TAG)
        }

        tag?.let { intent.putExtra(NfcAdapter.EXTRA_TAG, it) }

        startActivity(intent)
        // finish() takes this activity off the back stack, so pressing back from the scan screen
        // does not return here.
        finish()
    }
}
