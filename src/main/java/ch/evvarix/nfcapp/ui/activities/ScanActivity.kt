/*
 * Runs the screen that reads a device configuration over NFC and turns the read's outcome into
 * visible states. A read starts when a connection opens, when the activity resumes with a
 * converter in use and a tag already present, or when the user taps the restart button.
 * startReading sets scanInProgress and keeps the returned future so that back press and onStop can
 * cancel it. ConfigurationReadCallback clears the flag again and passes success to the
 * onConfigurationRead hook or failure to onScanFailed, which maps the cause to an error state.
 * When debug preferences are on, a menu fakes scans from loaded profiles on a background
 * dispatcher and opens ConfigurationActivity directly.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.ConfigurationFactory.FakeScanParam
import ch.evvarix.nfcapp.profile.DemoModeSettings
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.ProfileDescriptor
import ch.evvarix.nfcapp.profile.UnsupportedDeviceException
import ch.evvarix.nfcapp.ui.activities.ScanActivity.ConfigurationReadCallback
import ch.ergon.android.util.ExceptionMessages
import ch.ergon.android.util.LogManager
import app.device.command.ProgressEvent
import com.google.common.util.concurrent.ListenableFuture
import dagger.android.AndroidInjection
import java.util.EnumSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import device.ConnectionEvent
import app.device.command.ProfiledDeviceController
import app.connection.ConnectionHandle
import app.connection.ConfigurationException
import app.connection.DeviceState
import app.connection.DeviceStateListener
import app.connection.OperationTimeEstimator
import app.device.config.ConfigurationListener
import app.device.config.DeviceConfiguration
import operation.AsyncOperation
import operation.OperationResult
import text.FormattedText
import util.ViewUtils
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.TransmitState

open class ScanActivity: ConverterBaseActivity(), DeviceStateListener {

    companion object {

        /**
         * Tagged logger shared by every instance; the exception and warning paths below write
         * through it.
         */
        private val LOG = LogManager.TagLogger(ScanActivity::class.java)

        /**
         * Creates a start intent for the scan activity.
         */
        @JvmStatic
        fun createScanIntent(): Intent = Intent()
            .setAction("ch.evvarix.nfcapp.ACTION_SCAN")
            .setPackage("ch.evvarix.nfcassistant")
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    /**
     * Runs the real configuration read; its execute call returns the future kept in readFuture.
     */
    @Inject
    lateinit var readConfigurationCommand: ProfiledDeviceController
    @Inject
    lateinit var configFactory: ConfigurationFactory
    /**
     * Gets each faked configuration before the configuration screen is opened for it.
     */
    @Inject
    lateinit var javascriptPreComputer: ConfigurationListener
    /**
     * Holds a demo profile that onResume consumes once to start a simulated scan instead of a real
     * one.
     */
    @Inject
    lateinit var demoModeSettings: DemoModeSettings

    /**
     * Guards against starting a second read while one is running; only resetScanState sets it back
     * to false.
     */
    private var scanInProgress = false
    /**
     * Future of the most recent real read, kept so cancelPendingRead can stop it; it is never
     * cleared, so it may point to a finished read.
     */
    private var readFuture: ListenableFuture<OperationResult<DeviceConfiguration>>? = null
    /**
     * Coroutine that fills the debug menu; it is kept so a rebuild can cancel a fill that is still
     * loading profiles.
     */
    private var debugMenuJob: Job? = null

    /**
     * Entry point for a real read; repeated tag or connection events while a read runs are dropped
     * by the flag check below.
     */
    private fun startReading() {
        LOG.debug("New tag found.")

        if (scanInProgress) {
            return
        }
        scanInProgress = true

        this.stateUi.setState(TransmitState.READING)

        // The callback is an inner class, so its results reach this activity's state and hooks.
        readFuture = readConfigurationCommand.execute(ConfigurationReadCallback())

        showReadingProgress()
    }

    /**
     * Action of the restart button on the tag-connected state: it reads again if the tag is still
     * connected, and otherwise falls back to READY.
     */
    private fun checkTagAndScan() {
        if (this.nfcDeviceComManager.isConnected()) {
            startReading()
        } else {
            stateUi.setState(TransmitState.READY)
        }
    }

    /**
     * Fakes a scan for a given profile version pair without touching hardware. The returned Job
     * runs on lifecycleScope, so it is cancelled with the activity.
     */
    private fun simulateProfile(
        profileHeaderVersion: Int,
        profileDataVersion: Int,
        fakeScanParams: EnumSet<FakeScanParam>
    ) = lifecycleScope.launch {

        stateUi.setState(TransmitState.READING)
        showReadingProgress()

        // Profile lookup and fake configuration building run on the IO dispatcher; the result
        // comes back to the main dispatcher for the UI calls below.
        val scanIntent: Intent? = withContext(Dispatchers.IO) {
            try {
                val profile = this@ScanActivity.deviceProfileFactory.getProfile(profileHeaderVersion, profileDataVersion)
                val configuration = this@ScanActivity.configFactory.createFakeConfiguration(
                    deviceProfile = profile,
                    setSampleValueFilter = DevicePropertyFilter.ALL_PROPERTIES,
                    fakeScanParams
                )

                // The precomputer is told about the fake configuration before the intent is built,
                // the same order a real read would need.
                javascriptPreComputer.onConfigurationChanged(configuration)
                return@withContext createConfigurationIntent(configuration)
            } catch (e: UnsupportedDeviceException) {
                LOG.exception(e, "Failed to simulate device")
            }
            // Reached only after UnsupportedDeviceException is caught; a null intent means no
            // screen is opened, though the progress bar still completes below.
            return@withContext null
        }

        showCompletedProgress()
        // Goes through the overridden startActivity below; the state is already READING, so that
        // override does nothing more.
        scanIntent?.run { startActivity(this) }
    }

    private fun showReadingProgress() {
        // to immediately start showing progress percentage
        stateUi.startProgress(1, 0.2)
    }

    private fun showCompletedProgress() {
        // move the progress bar to the end when we know the process was successful
        stateUi.advanceProgress(0.9)
    }

    /**
     * Each menu entry captures its own profile and parameter set; returning true marks the click
     * as handled.
     */
    private fun makeMenuItemClickListener(profile: ProfileDescriptor, fakeScanParams: EnumSet<FakeScanParam>):
            MenuItem.OnMenuItemClickListener {
        return MenuItem.OnMenuItemClickListener {
            simulateProfile(
                profileHeaderVersion = profile.deviceHeaderVersion,
                profileDataVersion = profile.deviceDataVersion,
                fakeScanParams = fakeScanParams)
            true
        }
    }

    /**
     * Header title for both simulate submenus: the power label in bold, a slash, then the unpower
     * label in plain text.
     */
    private fun buildDebugMenuTitle(): SpannableStringBuilder {
        return SpannableStringBuilder()
            .append(
                getString(R.string.dummyMenu_simulate_power),
                StyleSpan(android.graphics.Typeface.BOLD),
                0)
            .append("/")
            .append(getString(R.string.dummyMenu_simulate_unpower))
    }

    /**
     * visualize=true does a full profile load from the reload menu item; the default does only a
     * preload, as onResume does. ProgressEvent ties the work to the loading bar layout.
     */
    private fun reloadProfiles(visualize: Boolean = false) {
        val progress = ProgressEvent(findViewById(R.id.profile_loading_progress_bar_layout), 200L) {
            if (visualize) deviceProfileFactory.loadDeviceProfiles() else deviceProfileFactory.preload()
        }
        lifecycleScope.launch {
            progress.run()
        }
    }

    /**
     * Clears scanInProgress last, after the progress bar, overlay and keyboard are dealt with, so
     * a new read can start only once this cleanup has run.
     */
    private fun resetScanState() {
        showCompletedProgress()
        hideOverlayMessage()
        ViewUtils.hideKeyboard(window.decorView)
        scanInProgress = false
    }

    /**
     * Handles the outcome of one real read; onResult resets the scan state before handing over, so
     * hooks may start a new read.
     */
    private inner class ConfigurationReadCallback: AsyncOperation.ResultListener<DeviceConfiguration>() {

        /**
         * A cancelled read goes back to the matching idle state rather than showing an error.
         */
        override fun onCancelled() {
            resetToIdle()
        }

        override fun onResult(result: OperationResult<DeviceConfiguration>) {
            resetScanState()

            if (result.isSuccess) {
                onConfigurationRead(result.resultValue)
            } else {
                onScanFailed(result.exception, null)
            }
        }
    }

    /**
     * Returns true only if a read existed and was still running; a null or finished future gives
     * false, and both callers ignore the result.
     */
    private fun cancelPendingRead() : Boolean {
        val pendingRead = this.readFuture

        if (pendingRead != null && !pendingRead.isDone) {
            pendingRead.cancel(true)
            return true
        }

        return false
    }

    /**
     * Logs the failure, posts a scanFailed event and shows an error state. ERROR_TRY_AGAIN is set
     * first as the fallback; a non-null calibration state or a recognised ConfigurationException
     * hint then replaces it, and other causes keep it.
     */
    protected open fun onScanFailed(cause: Exception, state: CalibrationStatus?) {
        LOG.warnAndFlush("Scanning failed (%s): %s", ExceptionMessages.describeReadError(cause), cause.stackTraceToString())
        eventBus.post(ConnectionEvent.scanFailed())

        stateUi.setState(TransmitState.ERROR_TRY_AGAIN)

        if (state != null) {
            stateUi.setState(state)
        } else {
        // Show correct text depending on error from below
            when (cause) {
                is ConfigurationException -> {
                    // For example, a ConfigurationException whose hint is TURN_POWER_ON ends in
                    // ERROR_POWER_ON, while an unlisted hint is only logged and leaves
                    // ERROR_TRY_AGAIN in place.
                    when (cause.hint) {
                        // The expected and actual types are passed as arguments for the
                        // ERROR_WRONG_TYPE text. A cause of any other class keeps the fallback
                        // state.
                        ConfigurationException.ErrorRemedy.WRONG_DEVICE_TYPE -> {
                            if (cause is ConfigurationException.WrongDeviceTypeException) {
                                val title = TransmitState.ERROR_WRONG_TYPE
                                setStateArguments(title, cause.expectedType, cause.actualType)
                                stateUi.setState(title)
                            }
                        }
                        // Handled in the same way as WRONG_DEVICE_TYPE, and it also needs a
                        // WrongDeviceTypeException to carry the two types.
                        ConfigurationException.ErrorRemedy.WRONG_DEVICE -> {
                            if (cause is ConfigurationException.WrongDeviceTypeException) {
                                val title = TransmitState.ERROR_WRONG_TYPE
                                setStateArguments(title, cause.expectedType, cause.actualType)
                                stateUi.setState(title)
                            }
                        }
                        ConfigurationException.ErrorRemedy.TURN_POWER_ON -> {
                            stateUi.setState(TransmitState.ERROR_POWER_ON)
                        }
                        ConfigurationException.ErrorRemedy.PROFILE_MISMATCH -> {
                            stateUi.setState(TransmitState.ERROR_PROFILE_MISMATCH)
                        }
                        ConfigurationException.ErrorRemedy.UNSUPPORTED_TAG -> {
                            stateUi.setState(TransmitState.ERROR_UNSUPPORTED_TAG)
                        }
                        ConfigurationException.ErrorRemedy.EEPROM_UNINITIALIZED -> {
                            stateUi.setState(TransmitState.ERROR_EEPROM_UNINITIALIZED)
                        }
                        else -> LOG.debug("Ignoring ReadWriteException cause on scan failed: %s", cause.hint)
                    }
                }
                else -> {
                    LOG.debug("Ignoring Exception cause on scan failed: %s", cause.toString())
                }
            }
        }
    }

    /**
     * Hook for subclasses; it runs on every successful real read, after resetScanState, and does
     * nothing here.
     */
    protected open fun onConfigurationRead(configuration: DeviceConfiguration) {
    }

    /**
     * Called while this activity is registered as a listener, between onResume and onPause; the
     * flag check in startReading absorbs any overlap with onResume.
     */
    override fun onConnectionOpened(connection: ConnectionHandle) {
        startReading()
    }

    /**
     * Adds the two idle states that this screen defines on top of those from the base class.
     */
    override fun initStateViews() {
        super.initStateViews()

        stateUi.defineState(TransmitState.READY, MessageStateBuilder()
            .setTitles(R.string.scan_ok_title, R.string.empty)
            .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
            .setIconForMode(
                R.drawable.nfc_scan_animation,
                R.drawable.converter_placement_animation
            )
            .buildState())

        stateUi.defineState(TransmitState.NFC_TAG_CONNECTED, MessageStateBuilder()
            .setTitles(R.string.scan_ok_title, R.string.empty)
            .setMessage(R.string.power_saving_msg)
            .setIcon(R.drawable.converter_power_saving_animation)
            .buildState())

        // The lookup can return null, and then the restart button is simply not added.
        val tagConnected = stateUi.getStateDefinition(TransmitState.NFC_TAG_CONNECTED)

        tagConnected?.setImageButton(
            R.drawable.ic_restart_nfc,
            0,
            { checkTagAndScan() },
            ContextCompat.getColor(this, R.color.graphics_primary)
            )
    }

    /**
     * Fills the menu only when debug is enabled; the extra converter menu also needs converter
     * debug to be enabled. Profiles load off the main thread, so entries appear after a short
     * delay.
     */
    protected fun addDebugMenuEntries(menu: Menu) {
        if (!this.preferences.isDebugEnabled()) return //only execute in debug

        menuInflater.inflate(R.menu.dummy_scan_menu, menu)
        if (preferences.isConverterDebugEnabled()) { //shows the converter menu only when debug converter
            menuInflater.inflate(R.menu.dummy_scan_menu_converter, menu)
        }
        // Cancelling first stops an earlier fill that is still loading profiles from adding
        // entries to the menu a second time.
        debugMenuJob?.cancel()
        debugMenuJob = lifecycleScope.launch {
            // Show loading indicator while profiles are loaded (which can take some time)
            menu.add(R.id.dummyMenuGroup_debug, R.string.dialog_message_loading_profiles, 0,
                R.string.dialog_message_loading_profiles)
            // Loading descriptors can be slow, so it runs on IO while the placeholder item is
            // shown; the placeholder is removed again by its string-resource item id.
            val profiles = withContext(Dispatchers.IO) {
                deviceProfileFactory.getProfileDescriptors()
            }
            menu.removeItem(R.string.dialog_message_loading_profiles)

            // Create submenu for the default profiles
            val menuInternal = menu.addSubMenu(R.id.dummyMenuGroup_debug,
                R.string.dummyMenu_simulate_internal, 0, R.string.dummyMenu_simulate_internal)
            menuInternal.setHeaderTitle(buildDebugMenuTitle())

            // Create submenu for the profiles that are loaded from external storage (if any)
            val menuExternal = menu.addSubMenu(R.id.dummyMenuGroup_debug,
                R.string.dummyMenu_simulate_external, 0, R.string.dummyMenu_simulate_external)
            menuExternal.setHeaderTitle(buildDebugMenuTitle())

            // Each profile goes to the external submenu if it came from external storage, and to
            // the internal one otherwise.
            for (profile in profiles) {
                val desiredMenu = if (profile.source == DeviceProfile.ProfileSource.EXTERNAL_STORAGE) {
                    menuExternal
                } else {
                    menuInternal
                }

                // Create menu
                val instruction = String.format("%02Xx%06X %s", profile.deviceHeaderVersion, profile.deviceDataVersion, profile.deviceProfileName)
                val powerOnItem = desiredMenu.add(
                    R.id.dummyMenuGroup_debug,
                    0,
                    0,
                    FormattedText.of(instruction + getString(R.string.dummyMenu_simulate_power_short))
                )
                powerOnItem.setOnMenuItemClickListener(
                    makeMenuItemClickListener(
                    profile,
                    EnumSet.of(FakeScanParam.POWERED)
                ))
                // Demo-compatible profiles get two more powered variants: one with a forced
                // setpoint and one read-only.
                if (profile.demoModeCompatible) {
                    val forcedPowerItem = desiredMenu.add(
                        R.id.dummyMenuGroup_debug,
                        0,
                        0,
                        FormattedText.of(instruction + getString(R.string.dummyMenu_simulate_setpointWithForce) + getString(R.string.dummyMenu_simulate_power_short))
                    )
                    forcedPowerItem.setOnMenuItemClickListener(
                        makeMenuItemClickListener(
                            profile,
                            EnumSet.of(FakeScanParam.POWERED, FakeScanParam.FORCED_SETPOINT)
                        ))
                    val readOnlyItem = desiredMenu.add(
                        R.id.dummyMenuGroup_debug,
                        0,
                        0,
                        FormattedText.of(instruction + getString(R.string.dummyMenu_simulate_readOnly) + getString(R.string.dummyMenu_simulate_power_short))
                    )
                    readOnlyItem.setOnMenuItemClickListener(
                        makeMenuItemClickListener(
                            profile,
                            EnumSet.of(FakeScanParam.POWERED, FakeScanParam.READ_ONLY)
                        ))
                }

                val unpoweredItem = desiredMenu.add(
                    R.id.dummyMenuGroup_debug,
                    0,
                    0,
                    instruction + getString(R.string.dummyMenu_simulate_unpower_short)
                )
                unpoweredItem.setOnMenuItemClickListener(
                    makeMenuItemClickListener(
                    profile,
                    EnumSet.of(FakeScanParam.UNPOWERED)
                ))
            }

            // Delete the external flavor menu if it was not used
            if (!menuExternal.hasVisibleItems()) {
                menu.removeItem(R.string.dummyMenu_simulate_external)
            }

            // Marks the fill as finished, so a later rebuild has no running job to cancel.
            debugMenuJob = null
        }
    }

    /**
     * Base debug items are hidden before the simulate entries are added; the reload item is shown
     * on its own preference, whether or not debug is enabled.
     */
    override fun addDebugMenuItems(menu: Menu) {
        if (preferences.isDebugEnabled()) {
            hideDebugMenuItems(menu)
            addDebugMenuEntries(menu)
        }
        if (preferences.isReloadAllowed()) {
            val reloadOptionsItem = menu.findItem(R.id.action_reload_profiles)
            reloadOptionsItem?.setVisible(true)
        }
    }

    /**
     * Passes the configuration's extras under the "data" key to ConfigurationActivity.
     */
    protected fun createConfigurationIntent(configuration: DeviceConfiguration): Intent {
        val intent = Intent(this, ConfigurationActivity::class.java)
        intent.putExtra("data", configuration.extras)
        return intent
    }

    /**
     * During a read, back cancels the read instead of leaving the screen.
     */
    override fun onBackPressed() {
        // cancel read operation if back button is pressed when scan is in progress
        if (scanInProgress) {
            cancelPendingRead()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes before super.onCreate, so the injected fields are set before any
        // base-class setup that runs there.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The base class gets the item first; these debug items only force a state for preview, and
     * unknown ids return false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (super.onOptionsItemSelected(item)) {
            return true
        }

        when (item.itemId) {
            R.id.dummyMenu_showReady -> {
                this.stateUi.setState(TransmitState.READY)
            }
            R.id.dummyMenu_showReading -> {
                this.stateUi.setState(TransmitState.READING)
                showReadingProgress()
            }
            R.id.dummyMenu_showReadError_tryAgain -> {
                this.stateUi.setState(TransmitState.ERROR_TRY_AGAIN)
            }
            R.id.dummyMenu_showReadError_powerOn -> {
                this.stateUi.setState(TransmitState.ERROR_POWER_ON)
            }
            R.id.dummyMenu_showReadError_unsupportedDevice -> {
                this.stateUi.setState(TransmitState.ERROR_PROFILE_MISMATCH)
            }
            R.id.dummyMenu_showReadError_unsupportedTag -> {
                this.stateUi.setState(TransmitState.ERROR_UNSUPPORTED_TAG)
            }
            R.id.dummyMenu_showConverterOff -> {
                this.stateUi.setState(TransmitState.CONVERTER_OFF)
            }
            R.id.dummyMenu_showConverterPowerSaving -> {
                this.stateUi.setState(TransmitState.CONVERTER_POWER_SAVING)
            }
            R.id.action_reload_profiles -> {
                reloadProfiles(visualize = true)
            }
            else -> return false
        }

        return true
    }

    /**
     * Unregisters so no connection or device-state callbacks arrive while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        nfcDeviceComManager.removeListener(this)
    }

    override fun onResume() {
        super.onResume()

        // The fallback branch runs only when no demo profile is pending, because simulateProfile
        // always returns a non-null Job. In the demo branch the listener is not registered.
        demoModeSettings.consumePendingDemoProfile()?.run {
            demoModeSettings.pending = null
            simulateProfile(this.deviceHeaderVersion, this.deviceDataVersion, EnumSet.of(
                if (this.isSimulateInDemoMode) FakeScanParam.POWERED else FakeScanParam.UNPOWERED
            ))
        } ?: run {

            // NFC-TAG could be on the phone (resumed from converter) and NFC turned off
            // Or turn off NFC and place TAG on phone.
            // onConnectionOpened() will not be called so we have to start scanning here

            nfcDeviceComManager.addListener(this)
            // With a converter and a tag present a read starts at once. Without a converter, the
            // screen shows tag-connected or ready, but only when no read is running; otherwise the
            // state is left as it is.
            if (nfcDeviceComManager.isConnected() && isConverterInUse) {
                startReading()
            } else if (nfcDeviceComManager.isConnected() && !isConverterInUse && !scanInProgress) {
                stateUi.setState(TransmitState.NFC_TAG_CONNECTED)
            } else if (!isConverterInUse && !scanInProgress){
                stateUi.setState(TransmitState.READY)
            }
            reloadProfiles()
        }
    }

    /**
     * Stops a running read once the activity is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        cancelPendingRead()
    }

    /**
     * Any launch of ConfigurationActivity leaves this screen in READING, so it shows the reading
     * state if the user comes back.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)

        val currentState = stateUi.currentState
        if (currentState != TransmitState.READING && intent.component != null && ConfigurationActivity::class.java.name == intent.component!!.className) {
            stateUi.setState(TransmitState.READING)
        }
    }

    override val layoutResourceId get() = R.layout.message_dialog

    /**
     * Restarts the progress bar once the device state is known. A valid EEPROM CRC allows a time
     * estimate based on the profile's property count; otherwise a short fixed duration is used.
     */
    override fun onDeviceStateChanged(state: DeviceState) {
        if (state.eepromCrcState == DeviceState.EepromCrcState.VALID) {
            val profile = try {
                deviceProfileFactory.getProfile(state.deviceVersion.headerVersion, state.deviceVersion.dataVersion)
            } catch (e: UnsupportedDeviceException) {
                // Without a profile for this version no estimate is possible, so the mismatch
                // error is shown and the progress bar is not restarted.
                LOG.exception(e, "No profile for device version")
                stateUi.setState(TransmitState.ERROR_PROFILE_MISMATCH)
                return
            }
            val estimatedOperationDuration = OperationTimeEstimator.estimateReadTime(state.deviceVersion,
                state.nfcChipType, isConverterInUse, profile.properties.size)
            stateUi.restartProgress(estimatedOperationDuration, 0.9)
        } else {
            stateUi.restartProgress(2, 0.9) // short dummy-progress
        }
    }

    /**
     * Picks the idle state for the current hardware, checked in this order: a converter in use
     * gives power saving, a connected tag gives tag-connected, and otherwise the screen is ready.
     */
    protected fun resetToIdle() {
        resetScanState()
        val state =
            if (isConverterInUse) TransmitState.CONVERTER_POWER_SAVING
            else if (nfcDeviceComManager.isConnected()) TransmitState.NFC_TAG_CONNECTED
            else TransmitState.READY

        stateUi.setState(state)
    }
}
