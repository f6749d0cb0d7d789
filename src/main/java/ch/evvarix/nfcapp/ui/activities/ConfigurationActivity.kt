/*
 * Shows a device configuration received as a bundle under the intent extra "data", lets the user
 * edit it, and starts TransmitActivity to write it to the device over NFC. onCreate loads the
 * configuration, preferring a saved-state copy for metadata and the read-only flag. It then builds
 * an EventBus session that binds the UI, the preferences, the metadata and this activity.
 * Value-change events from that bus update writeRequired, which drives the write button, the email
 * menu entry and the action-bar status. onResume rebuilds the session when the unit map or cloud
 * connection has changed since the last snapshot, applies expert mode and enters editing. The
 * visible message index goes out in a caller bundle with the transmit intent and is read back on
 * return or from saved state.
 */
package ch.evvarix.nfcapp.ui.activities

import annotations.AnalyticsEvent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import app.annotations.MethodProperty
import dagger.Lazy
import app.mp.NfcActivity
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.profile.Unit
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import app.connection.ConnectionHandle
import dagger.android.AndroidInjection
import app.device.config.ConfigurationUi as ConfigurationValue
import app.device.config.DeviceConfiguration
import ui.editor.SwitchableEditor
import eventbus.EventBus
import eventbus.ValueChangeEvent
import app.ui.ConfigurationExporter
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.time.measureTime
import kotlin.time.measureTimedValue
import status.WriteStatus
import util.ViewUtils

class ConfigurationActivity : NfcActivity() {

    @Inject
    lateinit var applicationPrefs: ApplicationPreferences

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var configurableMenuOptionDelegate: ConfigurableMenuHandler

    @Inject
    lateinit var ui: Lazy<ConfigurationUi>

    @Inject
    lateinit var textExtractor: ConfigurationExporter

    @Inject
    lateinit var loginHandler: CloudMenuHandler

    @Inject
    lateinit var cloudConnector: CloudConnectorFactory

    /**
     * Snapshot of the preference unit map, compared in onResume to decide whether the NFC session
     * must be rebuilt; cloudEnabled is the matching snapshot of the cloud connection.
     */
    private var unitsByType: Map<Unit.UnitCategory, Unit>? = null
    private var cloudEnabled: Boolean = false
    private var optionsMenu: Menu? = null

    private var nfcSession: EventBus? = null
    private var metaData: MetaData? = null
    /**
     * Mirrors ui.isEditable(); while true the write button can show, the email entry is hidden and
     * the status reads WRITE_REQUIRED.
     */
    private var writeRequired: Boolean = false
    /**
     * Taken from the loaded configuration; when true, editing is refused and a read-only
     * notification is shown instead of a confirmation.
     */
    private var readOnly: Boolean = false

    lateinit var writeButtonLayout: View

    /**
     * Starts as NORMAL, so on the first onResume with expert mode off, switchToNormal returns
     * early and refreshUi is not called.
     */
    private var mode: ConfigMode? = ConfigMode.NORMAL

    enum class ConfigMode {
        NORMAL,
        EXPERT
    }

    private fun notifyWriteState() {
        if (readOnly) {
            ui.get().showNotification(R.string.notification_read_only_device)
        } else {
            ui.get().onConfirm()
        }
    }

    private fun writeConfiguration() {
        // The device communication manager is paused before TransmitActivity takes over. The
        // edited configuration goes under "data", the same key createIntent writes and
        // loadConfiguration reads.
        nfcDeviceComManager.pause(this)
        hideKeyboard()
        val intent = TransmitActivity.createTransmitIntent()
        intent.putExtra("data", ui.get().editedConfiguration.extras)
        putScreenIndex(intent)
        startActivity(intent)
    }

    private fun connectNfc() {
        // EventBus.create() may return null, in which case nfcSession stays null and later post
        // and clear calls are skipped. initialize() runs only after this activity is registered,
        // which onValueChanged checks through isInitialized().
        nfcSession = EventBus.create()?.apply {
                ui.get().bindView(this)
                register(applicationPrefs)
                metaData?.let { register(it) }
                register(this@ConfigurationActivity)
                initialize()
            }
    }

    /**
     * Returns false only when the intent has no "data" bundle. The intent configuration is always
     * the base, and a saved copy, if present, is handed to the UI alongside it. Metadata and
     * readOnly come from the saved copy when there is one.
     */
    private fun loadConfiguration(savedInstanceState: Bundle?): Boolean {
        val savedData = savedInstanceState?.getBundle("configuration")
        val savedConfiguration = savedData?.let { BundleData.create<BundleData<*>>(it, this) as DeviceConfiguration }
        val data = intent
        val configurableOption = data.getBooleanExtra("configurableOption", false)
        val extras = data.getBundleExtra("data") ?: return false
        val configuration = BundleData.create<BundleData<*>>(extras, this) as DeviceConfiguration
        // With configurableOption set, the UI also gets a profile built from the configuration's
        // profile, which updateOptions later requires to be non-null.
        if (configurableOption) {
            val uiProfile = configurableMenuOptionDelegate.buildUiProfile(configuration.profile)
            ui.get().loadConfigurations(configuration, savedConfiguration, uiProfile)
        } else {
            ui.get().setConfigurations(configuration, savedConfiguration)
        }
        writeRequired = ui.get().isEditable()
        metaData = (savedConfiguration ?: configuration).metaData
        readOnly = (savedConfiguration ?: configuration).isReadOnly
        return true
    }

    private fun hideKeyboard() {
        ViewUtils.hideKeyboard(window.decorView)
    }

    private fun notifySwitchStateChanged(oldState: SwitchableEditor.DisplayMode,
                                         newState: SwitchableEditor.DisplayMode) {
        // Tells bus listeners that switchable editors move between display modes, under the
        // property name "SwitchableValue.SwitchState".
        nfcSession?.post(ValueChangeEvent.change(this, "SwitchableValue.SwitchState", oldState, newState))
    }

    private fun resetNfcSession() {
        // The old bus is cleared before connectNfc builds a new one, so registrations from the
        // previous session are dropped.
        nfcSession?.clear()
        ui.get().resetUi()
        connectNfc()
    }

    private fun removeDebugMenuGroup(menu: Menu) {
        menu.removeGroup(R.id.dummyMenuGroup_debug)
    }

    private fun restoreScreenIndex(savedInstanceState: Bundle?) {
        // Saved state uses -1 as "not stored" and wins when present. Otherwise the caller bundle
        // from the intent is read with default 0, and 0 shows nothing. For example, returning with
        // a stored index of 5 calls showMessage(5).
        var configIndex = -1
        savedInstanceState?.let {
            configIndex = savedInstanceState.getInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", -1)
        }
        if (configIndex != -1) {
            ui.get().showMessage(configIndex)
        } else {
            var intentIndex = 0
            intent.getBundleExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle")?.let {
                intentIndex = it.getInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", 0)
            }

            if (intentIndex != 0) {
                ui.get().showMessage(intentIndex)
            }
        }
    }

    private fun putScreenIndex(intent: Intent) {
        val config = Bundle()
        // Stores the current notification message id under the key that restoreScreenIndex reads.
        config.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", ui.get().getNotificationMessageId())
        intent.putExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle", config)
    }

    private fun sendConfiguration() {
        // The exporter must be given the current editor before the subject and text are built from
        // it.
        textExtractor.setConfigurationUiModel(ui.get().configurationEditor)

        val subject = textExtractor.exportSubject
        val text = textExtractor.buildExportText()

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        emailIntent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(emailIntent, getString(R.string.menu_entry_send_configuration)))
    }

    private fun setMenuItemVisible(menuItemId: Int, visible: Boolean) {
        optionsMenu?.findItem(menuItemId)?.isVisible = visible
    }

    private fun switchToExpert() {
        // The early return makes repeated calls with an unchanged mode do nothing. switchToNormal
        // additionally refreshes the UI after leaving expert mode.
        if (mode == ConfigMode.EXPERT) return
        mode = ConfigMode.EXPERT

        updateOptions()
        ui.get().setExpertMode(true)
    }

    private fun switchToNormal() {
        if (mode == ConfigMode.NORMAL) return
        mode = ConfigMode.NORMAL

        updateOptions()
        ui.get().setExpertMode(false)
        ui.get().refreshUi()
    }

    private fun isWriteButtonVisible() : Boolean {
        // Refreshes the device communication manager as a side effect each time the visibility is
        // computed.
        nfcDeviceComManager.refresh()

        return writeRequired && ui.get().isValid()
    }

    private fun startEditing(focusView: View?) {
        // A read-only device gets a cleared UI, and no switch-state event is posted.
        if (readOnly) {
            ui.get().clearUi()
            return
        }

        updateOptions()
        notifySwitchStateChanged(SwitchableEditor.DisplayMode.DISPLAY, SwitchableEditor.DisplayMode.EDIT)

        if (focusView != null) {
            // The soft keyboard is requested only if focus was actually taken. A Spinner is also
            // clicked so its dropdown opens at once.
            if (focusView.requestFocus()) {
                inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT)
            }
            (focusView as? Spinner)?.performClick()
        } else {
            hideKeyboard()
        }
    }

    fun updateOptions() {
        // Does nothing until onCreateOptionsMenu has stored the menu. After that it sets the write
        // button, the configurable entry, the email entry and the action-bar status from
        // writeRequired.
        val menu = optionsMenu ?: return

        writeButtonLayout.visibility = if (isWriteButtonVisible()) View.VISIBLE else View.GONE
        configurableMenuOptionDelegate.showConfigurableMenuOption(menu, ui.get().uiProfile!!)
        setMenuItemVisible(R.id.action_email, !writeRequired)
        if (writeRequired) {
            actionBarHandler.setStatus(StatusItem(WriteStatus.WRITE_REQUIRED))
            // While a write is pending, tapping the status closes the UI.
            actionBarHandler.setStatusClickListener { ui.get().closeUi() }
        } else {
            actionBarHandler.setStatus(StatusItem(WriteStatus.WRITE_DONE))
        }

        actionBarHandler.showStatus(this)
    }

    override fun onConnectionOpened(connection: ConnectionHandle) {
        // When a connection opens, the write starts only if writeRequired is set and the UI
        // reports no changes.
        if (writeRequired && !ui.get().hasChanges()) {
            writeConfiguration()
        }
    }

    override fun onConnectionLost(connection: ConnectionHandle) {
    }

    override fun onReconnected(connection: ConnectionHandle) {
    }

    override fun refreshOptionsMenu() {
        // Takes a fresh cloud snapshot and rebuilds the NFC session before the menu is
        // invalidated.
        cloudEnabled = cloudConnector.isConnected()
        resetNfcSession()
        invalidateOptionsMenu()
    }

    fun editOnTap(viewToFocus: View) {
        startEditing(viewToFocus)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ConfigurationResultHandler.handleConfigEditResult(this, ui.get(), requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val rootStopwatch = Stopwatch.createStarted()

        // Injection runs before super.onCreate so the injected fields are set before any lifecycle
        // code uses them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_configuration)

        writeButtonLayout = findViewById(R.id.write_button_layout)

        // Returns both the success flag and the time spent; both timings are logged in
        // milliseconds below.
        val (isValid, loadConfigTiming) = measureTimedValue { loadConfiguration(savedInstanceState) }

        if (isValid) {
            notifyWriteState()

            val connectingTiming = measureTime { connectNfc() }

            ui.get().setExpertMode(applicationPrefs.isExpertMode)
            restoreScreenIndex(savedInstanceState)

            unitsByType = applicationPrefs.getUnitMap()
            cloudEnabled = cloudConnector.isConnected()

            LOG.debug("onCreate took %s ms (loadConfiguration: %s ms, initializeBinding: %s ms)",
                rootStopwatch.elapsed(TimeUnit.MILLISECONDS),
                loadConfigTiming.inWholeMilliseconds,
                connectingTiming.inWholeMilliseconds)
        } else {
            LOG.error("No configuration in intent present! Close configuration and go to scan activity.")
            // Without a configuration the activity cannot show anything, so it sends the user to
            // scanning and finishes.
            startActivity(ScanActivity.createScanIntent())
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.configuration_actions_menu, menu)
        // The menu is kept so updateOptions and setMenuItemVisible can change it later.
        optionsMenu = menu

        updateOptions()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the bus so its registrations, including this activity, end with the activity.
        nfcSession?.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The checks run in order: email, then configurable items, then the login handler. The
        // login handler receives the result of the superclass handling and returns its own.
        when {
            item.itemId == R.id.action_email -> sendConfiguration()
            configurableMenuOptionDelegate.isConfigurableMenuItem(item) -> configurableMenuOptionDelegate.openConfiguration(
                this, ui.get().configurationEditor.editedConfiguration
            )
            else -> return loginHandler.handleMenuItem(item, this, super.onOptionsItemSelected(item))
        }
        return true
    }

    override fun onPause() {
        // Leaving the screen resets the status to WRITE_DONE and removes the closeUi click
        // listener.
        actionBarHandler.setStatus(StatusItem(WriteStatus.WRITE_DONE))
        actionBarHandler.setStatusClickListener(null)
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val result = super.onPrepareOptionsMenu(menu)
        // The debug group is removed on every prepare. The login menu is inflated on top only when
        // cloud login is enabled.
        removeDebugMenuGroup(menu)
        if (preferences.isCloudLoginEnabled) {
            menuInflater.inflate(R.menu.dummy_login_menu, menu)
            loginHandler.updateMenuTitles(menu)
        }
        return result
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // no-op implementation - loading configuration was already done in onCreate, we do not want to call super
    }

    override fun onResume() {
        super.onResume()

        // Because && binds tighter than ||, a set demo-mode profile alone is enough to leave. A
        // locked configuration leaves only when the app is not simulated or in demo mode.
        if (ui.get().configurationEditor.editedConfiguration.isLocked && !applicationPrefs.isSimulatedOrDemo
            || preferences.demoModeProfile != null) {

            onBackPressedDispatcher.onBackPressed()
            return
        }

        // A changed unit map or cloud state rebuilds the session; otherwise pending UI edits are
        // cancelled.
        if (unitsByType != applicationPrefs.getUnitMap() || cloudEnabled != cloudConnector.isConnected()) {
            unitsByType = applicationPrefs.getUnitMap()
            cloudEnabled = cloudConnector.isConnected()

            resetNfcSession()
        } else {
            ui.get().onCancel()
        }

        if (applicationPrefs.isExpertMode) {
            switchToExpert()
        } else {
            switchToNormal()
        }

        startEditing(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the edited configuration under "configuration", which loadConfiguration reads
        // back as the saved copy, and the index that restoreScreenIndex reads.
        outState.putBundle("configuration", ui.get().editedConfiguration.extras)
        outState.putInt("ch.evvarix.nfcapp.ui.activities.GenericConfigurationActivity.screenIndex", ui.get().getNotificationMessageId())
        super.onSaveInstanceState(outState)
    }

    fun onUndoButtonClicked(button: View) {
        // Discarding clears writeRequired directly, so the write button hides and the status
        // returns to WRITE_DONE.
        ui.get().onDiscardRequested()
        writeRequired = false
        updateOptions()
    }

    /**
     * On event bus change event
     * @param change value change event
     */
    @MethodProperty(propertyName = "*")
    fun onValueChanged(change: ValueChangeEvent<*>) {
        // Ignores events that arrive before the session is initialized and events whose source is
        // not a configuration value.
        if (nfcSession?.isInitialized() == true && change.source is ConfigurationValue) {
            writeRequired = ui.get().isEditable()

            updateOptions()
        }
    }

    fun onWriteChangesButtonClicked(button: View) = writeConfiguration()

    companion object {

        private val LOG = LogManager.TagLogger(ConfigurationActivity::class.java)

        @JvmStatic
        @AnalyticsEvent
        fun createIntent(context: Context, configuration: DeviceConfiguration): Intent {
            // Uses the application context and the "data" key that loadConfiguration expects.
            return Intent(context.applicationContext, ConfigurationActivity::class.java).also { intent ->
                intent.putExtra("data", configuration.extras)
            }
        }
    }
}
