/*
 * Holds the splash screen while device profiles load on a background thread, then either shows a
 * licence dialog or opens the scan screen. The dialog appears only while a stored agreement flag
 * is unset, and accepting it sets the flag so later launches go straight to scanning. onCreate
 * injects dependencies and installs the splash screen, and onResume starts the loading coroutine.
 * The resumed flag, cleared in onPause, lets the coroutine skip its navigation step if the
 * activity has been paused by the time loading ends.
 */
package ch.evvarix.nfcapp.ui.activities

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope

import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileFactory

import com.google.common.base.Charsets
import com.google.common.io.CharStreams

import ch.ergon.android.util.LogManager.TagLogger as Logger

import dagger.android.AndroidInjection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.io.InputStreamReader

import javax.inject.Inject

@SuppressLint("CustomSplashScreen")
open class StartUpActivity : AppCompatActivity() {

    @Inject
    lateinit var deviceProfileFactory: DeviceProfileFactory

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    companion object {
        private val log = Logger(StartUpActivity::class.java)
    }

    /**
     * True from the end of onResume until onPause; the coroutine reads it after loading to decide
     * whether showing UI is still wanted.
     */
    private var resumed = false

    var startUpHelper: SplashScreen? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before any lifecycle
        // code can read them.
        AndroidInjection.inject(this)

        // Handle the splash screen transition.
        startUpHelper = installSplashScreen()
        super.onCreate(savedInstanceState)
        // Keep the splash screen on-screen until we are ready
        startUpHelper?.setKeepOnScreenCondition { true }


        setContentView(ch.evvarix.nfcapp.R.layout.activity_start_up)
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // On the main dispatcher the block runs inline only until withContext suspends, so the
        // resumed = true line below runs before the check that follows loading.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                deviceProfileFactory.loadDeviceProfiles()
            }
            if(needsLicenceAgreement())
            {
                if(resumed)
                {
                    showLicenceDialog()
                }
            } else
            {
                if(resumed)
                {
                    navigateToScan()
                }
            }
            // The splash screen is released in every branch, including when no dialog or
            // navigation happened because the activity was paused.
            startUpHelper?.setKeepOnScreenCondition { false }
        }
        resumed = true
    }

    private fun needsLicenceAgreement(): Boolean {
        return !applicationPrefs.getFlag("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed")
    }

    private fun showLicenceDialog() {
        val relativeLayout = RelativeLayout(this)
        val licencesWebView = WebView(this)
        relativeLayout.setPadding(0, 10, 0, 0)
        relativeLayout.addView(licencesWebView)
        licencesWebView.isHorizontalScrollBarEnabled = false
        // If reading fails, the error is logged and the dialog still opens with an empty web view.
        try {
            InputStreamReader(
                resources.openRawResource(ch.evvarix.nfcapp.R.raw.licenses),
                Charsets.UTF_8
            ).use { reader ->
                licencesWebView.loadDataWithBaseURL(
                    "file:///android_asset/", CharStreams.toString(reader), null,
                    null, null
                )
            }
        } catch (exception: IOException) {
            log.exception(exception, "Failed to read raw resource licenses.html")
        }
        AlertDialog.Builder(this, ch.evvarix.nfcapp.R.style.EvvarixDialogStyle)
            .setCancelable(false)
            .setView(relativeLayout)
            .setOnKeyListener { dialog: DialogInterface, keyCode: Int, _: KeyEvent? ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    finish()
                }
                true
            }
            .setPositiveButton(
                getString(ch.evvarix.nfcapp.R.string.end_user_Licence_agreement_agree_button_text)
            ) { _: DialogInterface?, _: Int ->
                applicationPrefs.setFlag("ch.evvarix.nfcapp.end_use_licence_agreement_confirmed", true)
                // The flag is stored before leaving, so the next start skips the dialog.
                navigateToScan()
            }
            .setNegativeButton(
                getString(ch.evvarix.nfcapp.R.string.end_user_Licence_agreement_disagree_button_text)
            ) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                finish()
            }
            .create().show()
    }

    /**
     * Open so a subclass can send the user somewhere else; it finishes this activity so Back does
     * not return to the splash screen.
     */
    protected open fun navigateToScan() {
        startActivity(ScanActivity.createScanIntent())
        finish()
    }
}
