/*
 * Asks a remote service whether the running app version is still supported, then shows a dialog
 * that matches the answer. checkVersion starts an inner task that runs the request on the I/O
 * dispatcher inside the activity's lifecycle scope. It then handles the status back in that scope.
 * The outer class holds state that every task shares: the current dialog, and flags that limit
 * repeat deprecation notices and further checks.
 */
package app.versioncheck

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.text.SpannableString
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.ReportService
import ch.ergon.android.util.LogManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import versioncheck.DialogConfiguration
import versioncheck.VersionCheckDialogs

class AppVersionChecker(
    private val cloudRequestExecutor: ReportService,
    private val versionCheckerConfig: VersionCheckDialogs,
    private val ioDispatcher: CoroutineDispatcher
) {

    /**
     * Uses Dispatchers.IO for the request; the primary constructor lets callers supply another
     * dispatcher.
     */
    constructor(cloudRequestExecutor: ReportService, versionCheckerConfig: VersionCheckDialogs) :
        this(cloudRequestExecutor, versionCheckerConfig, Dispatchers.IO)

    companion object {
        private val logger = LogManager.TagLogger(AppVersionChecker::class.java)
    }

    /**
     * Holds the last dialog that was assigned here; the dismiss listener clears it, and
     * isDialogShowing reads it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set after the advisory dialog appears, so a later DEPRECATED result on this checker stays
     * silent unless forceShowResult is set.
     */
    private var deprecationShown = false
    /**
     * Once true, checkVersion launches no more tasks; only the forced SUPPORTED branch sets it.
     */
    private var versionChecked = false

    /**
     * Each call made while versionChecked is false launches its own request, so calls close
     * together each run and each handle their own result.
     */
    fun checkVersion(activity: Activity) {
        if (!versionChecked) {
            AppVersionCheckTask(activity).start()
        }
    }

    /**
     * Gives false when no dialog is stored or the stored one has been dismissed.
     */
    val isDialogShowing: Boolean
        get() {
            return dialog?.isShowing == true
        }

    /**
     * Clears the stored reference after dismissing, so isDialogShowing turns false.
     */
    private fun createDismissListener() = DialogInterface.OnClickListener { dialog, _ ->
        dialog.dismiss()
        this@AppVersionChecker.dialog = null
    }


    /**
     * Executes the [AppVersionCheckTask] and presents the result.
     */
    private inner class AppVersionCheckTask(private val activity: Activity, private val forceShowResult: Boolean = false) {

        /**
         * Read once, when the task is created, and sent as the version parameter.
         */
        private val version: String = versionCheckerConfig.appVersion

        /**
         * Inflating with a null root is acceptable because the view is handed to setView; the
         * annotation silences the lint warning about it.
         */
        @SuppressLint("InflateParams")
        private fun createBodyView(config: DialogConfiguration): TextView {
            // The layout's root must be a TextView, otherwise this cast throws ClassCastException.
            val infoView = LayoutInflater.from(activity).inflate(R.layout.auto_link_text_view, null) as TextView
            infoView.text = SpannableString(config.message)
            return infoView
        }

        private fun buildDialogBuilder(config: DialogConfiguration, view: TextView, action: DialogInterface.OnClickListener): AlertDialog.Builder {
            return AlertDialog.Builder(activity, R.style.EvvarixDialogStyle)
                .setTitle(config.title)
                .setView(view)
                .setPositiveButton(config.buttonText, action)
        }


        private fun createDeprecatedDialog(config: DialogConfiguration) = buildDialogBuilder(
            config, createBodyView(config), createDismissListener()
        )

        /**
         * SUPPORTED shows a dialog only when forced, DEPRECATED shows once per checker, and
         * OUTDATED always blocks. Null, meaning the request failed, shows the check-failed dialog
         * only when forced.
         */
        private fun handleSupportStatus(status: SupportStatus?) {
            when (status) {
                SupportStatus.SUPPORTED -> {
                    if (forceShowResult) {
                        versionChecked = true
                        showSupportedDialog()
                    }
                }
                SupportStatus.DEPRECATED -> {
                    if (!deprecationShown || forceShowResult) {
                        showAdvisoryDialog()
                        deprecationShown = true
                    }
                }
                SupportStatus.OUTDATED -> showBlockingDialog()

                // Null comes from the exception caught in start or from the service yielding no
                // status.
                null -> {
                    if (forceShowResult) {
                        showDeprecatedDialog()
                    }
                }
            }
        }

        private fun showAdvisoryDialog() {
            val deprecatedConfig = versionCheckerConfig.buildDeprecatedDialog()
            dialog = createDeprecatedDialog(deprecatedConfig).show()
        }

        /**
         * The button calls finishAffinity, which closes this activity and the ones below it in the
         * task. setCancelable(false) stops back-press and outside-tap dismissal, so leaving is the
         * only way out.
         */
        private fun showBlockingDialog() {
            val appOutdatedConfig = versionCheckerConfig.buildAppOutdatedDialog()
            val infoView = createBodyView(appOutdatedConfig)
            dialog = buildDialogBuilder(
                appOutdatedConfig, infoView, DialogInterface.OnClickListener { _, _ ->
                    activity.finishAffinity()
                }
            )
                .setCancelable(false)
                .show()
        }

        /**
         * The result is not kept in dialog, so isDialogShowing stays false while this dialog is
         * up.
         */
        private fun showSupportedDialog() {
            val supportedConfig = versionCheckerConfig.buildAppSupportedDialog()
            createDeprecatedDialog(supportedConfig).show()
        }

        private fun showDeprecatedDialog() {
            val deprecatedConfig = versionCheckerConfig.buildCheckFailedDialog()
            dialog = createDeprecatedDialog(deprecatedConfig).show()
        }

        /**
         * The activity must implement LifecycleOwner for this cast to work; the coroutine is
         * cancelled when that lifecycle is destroyed.
         */
        fun start() {
            (activity as LifecycleOwner).lifecycleScope.launch {
                val supportStatus = withContext(ioDispatcher) {
                    try {
                        // installedVersion fills the appName slot; with AssistantCheckerConfig the
                        // request sends appName "assistant", the app version, and platform
                        // "android".
                        val parameters = VersionCheckCallParameters(version, versionCheckerConfig.installedVersion)
                        cloudRequestExecutor.executeCommand(parameters)
                    } catch (e: Exception) {
                        logger.warn("AppVersionCheck failed. Message: ${e.message}")
                        null
                    }
                }
                handleSupportStatus(supportStatus)
            }
        }
    }
}
