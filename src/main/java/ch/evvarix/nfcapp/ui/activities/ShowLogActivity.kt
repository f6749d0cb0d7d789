/*
 * Shows the newest part of an app log file as colored HTML in a WebView, and shares the current
 * log, all logs or profile files. The log comes from a directory picked through the Storage Access
 * Framework. Callers open it through `start`, which puts a `LogFilter` name in the "logFileType"
 * extra. Both `onCreate` and `onNewIntent` parse that extra into `logType`, refresh the header and
 * call `loadLogFile`; that uses `findLogFile` to pick a file and `readLogContent` to turn it into
 * HTML. Copies and zips written to `cacheDir` for sharing are deleted in `onDestroy`, and the
 * activity finishes whenever no log can be loaded.
 */
package ch.evvarix.nfcapp.ui.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.ergon.android.util.LogFilter
import ch.ergon.android.util.logback.LogPathPropertyDefiner
import ch.ergon.android.util.LogManager.TagLogger
import ch.ergon.android.util.saf.SafTools
import ch.ergon.android.util.shareFileAsText
import ch.ergon.android.util.zipInputs
import dagger.android.AndroidInjection
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShowLogActivity : BaseActivity() {

    @Inject
    lateinit var safTools: SafTools

    private lateinit var webView: WebView
    /**
     * Name of the file picked by the last `loadLogFile`, relative to `logPath`; it is null when
     * nothing matched, and then `shareLogFile` does nothing.
     */
    private var logFileName: String? = null
    /**
     * The ERROR default is replaced from the intent extra before the first load.
     */
    private var logType: LogFilter = LogFilter.ERROR
    /**
     * Names of single-log copies placed in `cacheDir`, kept so `onDestroy` can delete them.
     */
    private val sharedFileNames = mutableListOf<String>()
    private val appName: String get() = "Demo Companion"
    private val logFilePrefix: String get() = "Demo_Companion_"
    /**
     * Subfolder of the chosen directory that holds the logs, computed again on every access.
     */
    private val logPath: String get() = LogPathPropertyDefiner().getPropertyValue()

    /**
     * Builds the share body: app name, build string, brand, model and kernel version from
     * "os.version", comma-separated and ended by the platform line separator (%n).
     */
    private fun buildDeviceInfo(): String {
        return String.format(
            "%s, %s, %s, %s, %s %n",
            appName, "5.8.18-0-g89cdb0d4b", Build.BRAND,
            Build.MODEL, System.getProperty("os.version")
        )
    }

    companion object {
        private val logger = TagLogger(ShowLogActivity::class.java)
        private val profileExtensions = setOf(".xml", ".yaml", ".jpg", ".png")

        // The fields are used to get a chance to color them specifically
        private val errorLinePattern = "(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( ERROR)( PE)?".toRegex()
        /**
         * Groups 3 (the HH:mm:ss time) and 9 (the level word) are the only ones `readLogContent`
         * keeps; it drops the date, the milliseconds, the GMT offset and the bracketed text that
         * sit between them.
         */
        private val warnLinePattern = "(\\[)(\\d{4}-\\d{2}-\\d{2} )(\\d{2}:\\d{2}:\\d{2})(.\\d{3})( GMT\\+\\d\\d:\\d\\d\\] )(\\[)(.*)(\\])( WARN)(  PE)?".toRegex()

        /**
         * Opens the log only when the user enabled showing logs on errors; otherwise the call does
         * nothing.
         */
        fun showErrorLogIfEnabled(context: Context, prefs: ApplicationPreferences) {
            if (prefs.isShowLogOnErrors) {
                start(context, LogFilter.ERROR)
            }
        }

        fun showProfileErrorLogIfEnabled(context: Context, prefs: ApplicationPreferences) {
            if (prefs.isShowLogOnErrors) {
                start(context, LogFilter.PROFILE_ERROR)
            }
        }

        /**
         * `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context start this screen. With single-top
         * and reorder-to-front, an existing instance is brought forward and gets the new type in
         * `onNewIntent`.
         */
        fun start(context: Context, type: LogFilter) {
            val intent = Intent(context, ShowLogActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                // The enum name is stored and read back with `LogFilter.valueOf`, which throws on
                // a name it does not know.
                putExtra("logFileType", type.name)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Reads at most the last 10000 bytes of the file, escapes them and turns log headers and stack
     * traces into HTML. It throws a `NullPointerException` if no directory Uri is set.
     */
    @Throws(IOException::class)
    private fun readLogContent(pathname: String): String {
        val logFileLengthLimit = 10000
        var logContent = byteArrayOf()
        val logDirectory = getLogDirectory()!!
        val fileLength = safTools.getFile(logDirectory, pathname).length()
        val logUri = getLogUri()!!
        val inputStream = safTools.openStream(logUri, pathname)
        val buffer = ByteArray(100)

        inputStream.use {
            // A 25000-byte file skips 15000 bytes and reads the last 10000; an 8000-byte file
            // gives a negative value, so nothing is skipped.
            val skippedLogLength = fileLength - logFileLengthLimit
            if (skippedLogLength > 0)
                inputStream.skip(skippedLogLength)
            // Reads in 100-byte chunks; only `count` bytes are appended, since the last read can
            // fill the buffer only in part.
            var count = inputStream.read(buffer, 0, buffer.size)
            while (count != -1) {
                logContent += buffer.copyOfRange(0, count)
                count = inputStream.read(buffer, 0, buffer.size)
            }
        }
        // The leading "... " shows that older content was cut off.
        val prefix: String = if (fileLength > logFileLengthLimit) "... %s" else "%s"
        // The log text is passed as an argument, not as the format, so '%' characters in log lines
        // are not interpreted; '<', '>' and '&' in them are shown as text, not read as HTML.
        var htmlLogFileContent = String.format(prefix, TextUtils.htmlEncode(String(logContent)))
        // Each matching header becomes a line break plus the bold time and the level word in red;
        // the warning pass below does the same in orange.
        htmlLogFileContent = htmlLogFileContent.replace(errorLinePattern, "<br><b>$3 <font color=\\\"red\\\">$9</font></b>")
        htmlLogFileContent = htmlLogFileContent.replace(warnLinePattern, "<br><b>$3 <font color=\\\"orange\\\">$9</font></b>")
        // The stack-trace replacements must run before the general "\n" to "<br>" step, because
        // once the newlines are gone they can no longer match.
        htmlLogFileContent = htmlLogFileContent.replace("\n\tat ", "<br>&nbsp;&nbsp;&nbsp;at ")
        htmlLogFileContent = htmlLogFileContent.replace("\nCaused by: ", "<br>&nbsp;Caused by: ")
        htmlLogFileContent = htmlLogFileContent.replace("\n\t... ", "<br>&nbsp;&nbsp;&nbsp;... ")
        htmlLogFileContent = htmlLogFileContent.replace("\n", "<br>")
        return String.format("<!DOCTYPE html>\n<html>\n<body>%s</body></html>", htmlLogFileContent)
    }

    /**
     * Null until a directory is chosen; `getLogDirectory` and `findLogFile` then return null as
     * well.
     */
    private fun getLogUri(): Uri? = prefs.directoryUri

    private fun getLogDirectory() = getLogUri()?.let { safTools.getDirectory(it) }

    /**
     * Returns the first listed name that ends in ".log" and contains both the app prefix and
     * `type.label`; which file comes first depends on the order `listFiles` returns. Any exception
     * is logged and turns into null.
     */
    private fun findLogFile(type: LogFilter): String? {
        return getLogDirectory()?.let { logFolder ->
            try {
                val files = safTools.listFiles(logFolder, logPath)
                val logFiles: List<String> = files
                    .filter { it.endsWith(".log") }
                    .filter { it.contains(logFilePrefix) }
                    .filter { it.contains(type.label) }
                logFiles.firstOrNull()
            } catch (e: Exception) {
                logger.exception(e, "failure scanning directory for external profiles")
                null
            }
        }
    }

    /**
     * Uses `contains`, not `endsWith`, so "a.png.bak" also counts as a profile file.
     */
    private fun isProfileFile(filename: String): Boolean {
        return profileExtensions.any { filename.contains(it) }
    }

    /**
     * Returns false when no file matches or when reading fails; both callers then finish the
     * activity.
     */
    private fun loadLogFile(): Boolean {
        return try {
            logFileName = findLogFile(logType)
            val logFilePath = logFileName?.let {
                "$logPath/$it"
            } ?: return false
            val htmlLogFileContent = readLogContent(logFilePath)
            webView.loadDataWithBaseURL(null, htmlLogFileContent, "text/html", "UTF-8", null)
            true
        } catch (e: Exception) {
            logger.exception(e, "Error on loading log file content")
            false
        }
    }

    /**
     * `mutate` gives this toolbar its own drawable state, so the color filter does not tint other
     * users of the same icon.
     */
    private fun tintOverflowIcon() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        val overflowIcon = toolbar.overflowIcon
        overflowIcon?.let { drawable ->
            val mutableDrawable = drawable.mutate()
            mutableDrawable.setColorFilter(ContextCompat.getColor(applicationContext, R.color.menu_primary), PorterDuff.Mode.SRC_IN)
            toolbar.overflowIcon = mutableDrawable
        }
    }

    /**
     * Copies the whole current log, not the shortened view, into `cacheDir` under the same name,
     * replacing an earlier copy, and then shares it.
     */
    private fun shareLogFile() {
        logFileName?.let {
            try {
                val exportPath = File(cacheDir, it).apply { delete() }
                val logUri = getLogUri()!!
                val logPathFile = "$logPath/${logFileName}"
                safTools.openStream(logUri, logPathFile).use { input ->
                    exportPath.outputStream().use { output -> input.copyTo(output) }
                }
                // Recorded after a successful copy so `onDestroy` removes it; a name added twice
                // does no harm to the `contains` check.
                sharedFileNames.add(it)
                val subject = "${appName} log"
                shareFileAsText(this, exportPath, subject, buildDeviceInfo())
            } catch (e: Exception) {
                logger.exception(e, "Error on sharing current logFile")
            }
        }
    }

    /**
     * Zips every app log whatever its type, unlike `findLogFile`, which also filters by label.
     */
    private fun shareAllLogs() {
        try {
            val exportPath = File(cacheDir, "logFiles.zip").apply { delete() }
            val logFolder = getLogDirectory()!!
            val files = safTools.listFiles(logFolder, logPath)
            val logFiles: List<String> = files
                .filter { it.endsWith(".log") }
                .filter { it.contains(logFilePrefix) }
            // Pairs each file name with an open stream; the zip entries are built from these
            // pairs.
            val filesFilesStreams = logFiles.map { fileName ->
                val logUri = getLogUri()!!
                fileName to safTools.openStream(logUri, "$logPath/$fileName")
            }
            if (filesFilesStreams.isEmpty()) {
                showInfoDialog("No log files available.")
                return
            }
            zipInputs(filesFilesStreams, exportPath.outputStream())
            val subject: String = "${appName} logs"
            shareFileAsText(this, exportPath, subject, buildDeviceInfo())
        } catch (e: Exception) {
            logger.exception(e, "Error on sharing compressed logFiles")
        }
    }

    /**
     * Profile files are listed from the root of the chosen directory (empty subpath), not from
     * `logPath`.
     */
    private fun shareAllProfiles() {
        try {
            val exportPath = File(cacheDir, "externalProfiles.zip").apply { delete() }
            val logFolder = getLogDirectory()!!
            val profileFiles = safTools.listFiles(logFolder, "")
                .filter { isProfileFile(it) }
            val filesFileStreams = profileFiles.map { fileName: String ->
                val logUri = getLogUri()!!
                fileName to safTools.openStream(logUri, fileName)
            }
            if (filesFileStreams.isEmpty()) {
                showInfoDialog("No external profiles available.")
                return
            }
            zipInputs(filesFileStreams, exportPath.outputStream())
            val subject: String = "${appName} profiles"
            shareFileAsText(this, exportPath, subject, buildDeviceInfo())
        } catch (e: Exception) {
            logger.exception(e, "Error on sharing compressed profiles")
        }
    }

    private fun showInfoDialog(message: String) {
        // Showing a dialog on an activity that is finishing or destroyed would fail, so the
        // message is dropped.
        if (isFinishing || isDestroyed)
            return
        val builder = AlertDialog.Builder(this)
            .setTitle("Info")
            .setMessage(message)
            .setPositiveButton("Ok", null)
        val shareAlertDialog = builder.create()
        shareAlertDialog.show()
    }

    /**
     * Deletes the shared copies and both fixed zip names before handing over to `super`.
     */
    override fun onDestroy() {
        val filesToRemove = cacheDir.listFiles()
            ?.filter { sharedFileNames.contains(it.name) || it.name == "externalProfiles.zip" || it.name == "logFiles.zip" }
            ?: listOf()
        filesToRemove.forEach { it.delete() }
        super.onDestroy()
    }

    private fun showLogTypeHeader() {
        findViewById<View>(R.id.text_header_1).apply {
            (this as TextView).setText(this@ShowLogActivity.getText(if (logType == LogFilter.PROFILE_ERROR) R.string.screen_title_profile_error_log_file else R.string.screen_title_error_log_file))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without the extra the previous `logType` stays; the menu is rebuilt so the profile-share
        // item follows the new type.
        intent?.getStringExtra("logFileType")?.let { logType = LogFilter.valueOf(it) }
        showLogTypeHeader()
        invalidateOptionsMenu()
        if (!loadLogFile())
            finish()
    }

    fun setupViews(visibility: Int) {
        val activity = this
        findViewById<View>(R.id.back_button).apply {
            setOnClickListener { activity.onBackPressed() }
        }
        findViewById<View>(R.id.app_bar).apply {
            setVisibility(visibility)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before `super.onCreate` so that `safTools` is set before anything uses
        // it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_log)
        setupViews(View.VISIBLE)
        tintOverflowIcon()
        webView = findViewById<View>(R.id.log_view) as WebView
        webView.settings.defaultFontSize = 14
        webView.settings.defaultFixedFontSize = 14
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false

        val fileTypeName = intent.getStringExtra("logFileType")
        if (fileTypeName == null) {
            finish()
            return
        } else {
            // The client is set only when a type is given; after each page load it scrolls to the
            // newest lines.
            webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // go to the end of the log content
                    lifecycleScope.launch {
                        // After a 20 ms pause, `pageDown(true)` jumps to the bottom of the page.
                        delay(20)
                        webView.pageDown(true)
                    }
                }
            }
        }
        // An unknown name throws here, since `valueOf` does not return null.
        logType = LogFilter.valueOf(fileTypeName)
        showLogTypeHeader()
        if (!loadLogFile())
            finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.showlog_actions_menu, menu)
        menu.findItem(R.id.action_share_log).apply {
            isVisible = true
        }
        menu.findItem(R.id.action_share_all_logs).apply {
            isVisible = true
        }
        // Sharing profiles is offered only in the profile-error view.
        menu.findItem(R.id.action_share_all_profiles)
            .apply { isVisible = logType == LogFilter.PROFILE_ERROR }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_log -> shareLogFile()
            R.id.action_share_all_logs -> shareAllLogs()
            R.id.action_share_all_profiles -> shareAllProfiles()
            else -> throw UnsupportedOperationException("Unknown action item id: ${item.itemId}")
        }
        return true
    }
}
