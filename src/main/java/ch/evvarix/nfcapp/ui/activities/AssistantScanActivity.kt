/*
 * Main scan screen of the assistant. After a device configuration is read, it vibrates, opens the
 * configuration screen and sends any cloud requests built from that configuration. It checks the
 * app version on create and again whenever a connected network event arrives on the event bus, and
 * it drops new device connections while the version dialog is showing. The bus subscription lives
 * between onResume and onPause, so events arrive only while the activity is in the foreground.
 * Dummy-login menu entries are added when that preference is on, and the cache directory is
 * emptied on every stop.
 */
package ch.evvarix.nfcapp.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.squareup.otto.Subscribe
import androidx.appcompat.app.AlertDialog
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudLogoutManager
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.cloud.NetworkAvailableEvent
import ch.ergon.android.util.LogManager.TagLogger as Logger
import app.device.command.ProgressEvent
import app.device.config.DeviceConfiguration
import app.connection.ConnectionHandle
import dagger.android.AndroidInjection
import app.versioncheck.AppVersionChecker

class AssistantScanActivity : ScanActivity() {

    companion object {
        private val LOG = Logger(AssistantScanActivity::class.java)
    }

    /**
     * These lateinit fields must be assigned before first use; reading one earlier throws.
     */
    lateinit var cloudRequestFactory: CloudRequestBuilder
    lateinit var loginHandler: CloudMenuHandler
    lateinit var logoutHandler: CloudLogoutManager
    lateinit var appVersionChecker: AppVersionChecker

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, the order dagger-android expects for activities,
        // so the fields are set before any base setup runs.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        appVersionChecker.checkVersion(this)
    }

    override fun onConfigurationRead(configuration: DeviceConfiguration) {
        vibrateCommand.execute(ProgressEvent.success())
        // The configuration screen is started before the cloud requests are built, so a
        // CloudException is only logged and never blocks navigation.
        startActivity(createConfigurationIntent(configuration))
        try {
            val requests = cloudRequestFactory.createConfigurationRequests(configuration)

            // Nothing is sent when the builder returns no requests.
            if (requests.isNotEmpty()) {
                sendCloudRequests(requests)
            }
        } catch (e: CloudException) {
            LOG.error("Cloud not available.", e)
        }
    }

    override fun onConnectionOpened(connection: ConnectionHandle) {
        if (appVersionChecker.isDialogShowing) {
            LOG.info("Ignoring new device connection because version check dialog is shown")
            // The connection is not passed to the base class; the scan state goes back to idle
            // instead.
            resetToIdle()
        } else {
            super.onConnectionOpened(connection)
        }
    }

    override fun onPause() {
        super.onPause()

        eventBus.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(this)
        logoutHandler.notifySystemLogout(this)

        // The callback can arrive after the activity has started closing, so the cloud status is
        // updated only while the activity is neither finishing nor destroyed.
        cloudStateUiHandler.pollCloudStateInfo(callback = { if (!isFinishing && !isDestroyed) stateUi.updateCloudStatus() })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result = super.onOptionsItemSelected(item)
        // The login handler receives the base result and decides the final one, so it can claim
        // its own menu items.
        return loginHandler.handleMenuItem(item, this, result)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val result = super.onPrepareOptionsMenu(menu)

        // Applies only when debug is off. Debug items are hidden, and the dummy-login menu and its
        // titles are shown instead.
        if (!preferences.isDebugEnabled && preferences.isDummyLoginEnabled()) {
            hideDebugMenuItems(menu)
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            loginHandler.updateMenuTitles(menu)
        }

        return result
    }

    /**
     * With dummy login on, the debug items are hidden, the dummy-login menu is inflated, and the
     * base class's addDebugMenuEntries runs instead of its addDebugMenuItems.
     */
    override fun addDebugMenuItems(menu: Menu) {
        if (preferences.isDummyLoginEnabled()) {
            hideDebugMenuItems(menu)
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            super.addDebugMenuEntries(menu)
            loginHandler.updateMenuTitles(menu)
        } else {
            super.addDebugMenuItems(menu)
        }
    }

    override fun onStop() {
        super.onStop()
        clearCacheDir()
    }

    private fun clearCacheDir() {
        // listFiles returns null when the directory cannot be read, and that case is treated as
        // empty; only the top-level entries are deleted.
        for (file in cacheDir.listFiles() ?: emptyArray()) {
            file.delete()
        }
    }

    @Subscribe
    fun onEvent(networkAvailableEvent: NetworkAvailableEvent) {
        if (networkAvailableEvent.isConnected) {
            appVersionChecker.checkVersion(this)
        }
    }

    override fun onBackPressed() {
        // While a scan is running or busy, back goes straight to the base handling; otherwise the
        // user must confirm with yes before the activity finishes, and no just closes the dialog.
        if (stateUi.currentState.isRunning || stateUi.currentState.isBusy) {
            super.onBackPressed()
        } else {
            // Ask for confirmation before leaving the application.
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle(R.string.exit_application_title)
            alertDialogBuilder.setMessage(R.string.exit_application_message)
            alertDialogBuilder.setPositiveButton(R.string.yes) { _, _ -> finish() }
            alertDialogBuilder.setNegativeButton(R.string.no, null)
            alertDialogBuilder.show()
        }
    }
}
