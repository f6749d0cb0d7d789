/*
 * Shows the splash layout and waits for two things before leaving it: the device profile preload
 * and a minimum splash time. Both run on the IO dispatcher inside a coroutine started from
 * onResume. When they finish, the coroutine returns to the main thread. If the end-user licence
 * flag is unset, it shows the licence dialog; otherwise it opens the scan screen. The isResumed
 * field stops either action if the activity was paused in the meantime.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcassistant.R
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.Stopwatch
import dagger.android.AndroidInjection
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.google.common.base.Charsets
import com.google.common.io.CharStreams

/**
 * Shows a splash screen and initializes the client application.
 */
open class SplashScreenActivity : BaseActivity() {

    @Inject
    lateinit var deviceProfileFactory: DeviceProfileFactory

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    /**
     * Set true at the end of onResume and cleared in onPause. The coroutine reads it only after
     * the IO block returns, so it reflects whether the activity is still in the foreground at that
     * moment.
     */
    private var isResumed: Boolean = false

    /**
     * Whether the license agreement still has to be confirmed.
     */
    private val isLicenseAgreementPending: Boolean
        get() = !applicationPrefs.getFlag(
            "ch.evvarix.nfcapp.end_use_licence_agreement_confirmed"
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit fields are set before anything
        // reads them. Reading them unset throws UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
    }

    override fun onPause() {
        isResumed = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Prepare device properties that are needed during runtime
                val profileFactoryStopwatch = Stopwatch.createStarted()
                deviceProfileFactory.preload()

                // Wait until at least SPLASH_DELAY_MS elapsed
                val profileFactoryDuration = profileFactoryStopwatch
                    .elapsed(TimeUnit.MILLISECONDS)
                // SPLASH_DELAY_MS is an Int, so the subtraction yields a Long. For example, a 300
                // ms preload gives a 700 ms wait. A 1500 ms preload gives -500, which is clamped
                // to 0, so no delay follows.
                val waitingTime = Math.max(
                    SPLASH_DELAY_MS - profileFactoryDuration,
                    0L
                )
                if (waitingTime > 0L) {
                    delay(waitingTime)
                }
            }

            // If the activity was paused during the wait, neither branch acts. The next onResume
            // launches a fresh coroutine that repeats the preload and the wait.
            if (isLicenseAgreementPending) {
                if (isResumed) {
                    showLicenseDialog()
                }
            } else if (isResumed) {
                openScanActivity()
            }
        }

        isResumed = true
    }

    private fun showLicenseDialog() {
        val layout = RelativeLayout(this)
        val webView = WebView(this)
        // setPadding takes pixel values, not dp.
        layout.setPadding(0, LAYOUT_PADDING_TOP, 0, 0)
        layout.addView(webView)
        webView.setHorizontalScrollBarEnabled(false)
        try {
            val `in` = getResources().openRawResource(
                R.raw.licenses
            )
            // use closes the reader and its underlying stream. If reading fails, the warning is
            // logged and the dialog still appears with an empty WebView.
            `in`.reader(Charsets.UTF_8).use {
                // The asset base URL lets relative links in the HTML resolve against the app's
                // assets. A null MIME type is treated as text/html.
                webView.loadDataWithBaseURL("file:///android_asset/", CharStreams.toString(it), null, null, null)
            }
        } catch (e: IOException) {
            logger.warn(e, "Failed to read raw resource licenses.html")
        }

        AlertDialog.Builder(this, R.style.EvvarixDialogStyle)
            .setCancelable(false)
            .setView(layout)
            .setOnKeyListener({ dialog, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // end the app
                    dialog.dismiss()
                    finish()
                }
                // The listener returns true for every key, so all key events are consumed. Back
                // closes the dialog and the activity without setting the flag, so the dialog
                // appears again on the next launch.
                true
            })
            .setPositiveButton(getString(
                R.string.end_user_Licence_agreement_agree_button_text
            )) { _, _ ->
                applicationPrefs.setFlag(
                    "ch.evvarix.nfcapp.end_use_licence_agreement_confirmed",
                    true
                )
                // The flag is saved before navigating, so isLicenseAgreementPending is false on
                // later launches.
                openScanActivity()
            }
            .setNegativeButton(getString(
                R.string.end_user_Licence_agreement_disagree_button_text
            )) { dialogInterface, _ ->
                dialogInterface.dismiss()
                finish()
            }
            .create()
            .show()
    }

    /**
     * Open so subclasses can change the destination. finish removes the splash screen from the
     * back stack.
     */
    protected open fun openScanActivity() {
        startActivity(ScanActivity.createScanIntent())
        finish()
    }

    companion object {
        private val logger = TagLogger(
            SplashScreenActivity::class.java
        )

        /** Minimum time the splash screen is shown.  */
        private val SPLASH_DELAY_MS = 1000

        private val LAYOUT_PADDING_TOP = 10
    }

}
