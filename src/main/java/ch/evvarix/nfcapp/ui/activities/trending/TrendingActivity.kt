/*
 * Shows a live line chart of one device parameter and manages the screen states around it.
 * onScreenCreated reads the device configuration and parameter name from the intent, builds the
 * chart configuration and attaches the injected presenter. onCreate inflates the chart, hands it
 * to the presenter and snapshots the current value. pendingState is re-applied on resume and on
 * connection open or loss, and INITIAL_STATE starts the cyclic updates. On back, reading stops,
 * the saved value is restored, a control-parameter reset is requested once, and the rebuilt
 * configuration is returned as the result.
 */
package ch.evvarix.nfcapp.ui.activities.trending

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.BundleData.Companion.requireBundleExtra
import ch.evvarix.nfcapp.model.ui.createChartConfiguration
import ch.evvarix.nfcapp.ui.activities.ActivityState
import ch.evvarix.nfcapp.ui.activities.InputActivity
import ch.evvarix.nfcapp.ui.activities.ConfigurationUiImpl
import ch.evvarix.nfcapp.ui.activities.ConverterBaseActivity
import ch.evvarix.nfcapp.ui.activities.TransmitState
import ch.ergon.android.util.DemoMode
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.saveBitmapAsPngAndShare
import com.github.mikephil.charting.charts.LineChart
import app.device.command.CyclicConfigurationUpdater
import app.connection.ConfigurationException
import app.connection.ConnectionHandle
import dagger.android.AndroidInjection
import app.device.config.DeviceConfiguration
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import app.trending.ScreenshotHelper
import app.trending.TrendingPresenter

class TrendingActivity : InputActivity() {

    /**
     * Owns the chart and the cyclic updates, which this activity only starts, stops and feeds with
     * configuration.
     */
    @Inject lateinit var trendingImpl: TrendingPresenter

    @Inject lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    /**
     * State re-applied by onResume, onConnectionOpened and onConnectionLost; it is only replaced
     * by NOT_POWERED_STATE, in onScreenCreated, when the configuration is not ready.
     */
    private var pendingState: ActivityState = INITIAL_STATE
    /**
     * Starts from demo mode and is also switched on in onScreenCreated for locked configurations;
     * while true, READY and finished states are ignored and startReading never waits for a scan.
     */
    var trendingMode = DemoMode.isActive()
        private set
    /**
     * Private and only ever set to true, so at most one reset request is made per activity
     * instance even if back is pressed repeatedly.
     */
    private val configResetPending = AtomicBoolean(false)

    private val titleResId = R.string.trending_screen_title

    override val titleRes: Int
        get() = titleResId

    override fun currentState(): ActivityState? = super.currentState()

    /**
     * Three cases: with no converter, no NFC connection and trendingMode off, it shows READY so
     * the user can scan; with a converter that is not usable, it shows CONVERTER_OFF; otherwise
     * updates start. For example, in demo mode with nothing connected the first two tests fail, so
     * updates start directly.
     */
    private fun startReading() {
        if (!isConverterInUse && !nfcDeviceComManager.isConnected() && !trendingMode) {
            updateState(TransmitState.READY)
        } else if (isConverterInUse && !isConverterUsable) {
            updateState(TransmitState.CONVERTER_OFF)
        } else {
            if (isConverterInUse && !trendingMode) {
                // A converter outside trendingMode is reset with a null state before the updates
                // begin.
                resetAndSetState(null)
            }
            // Keeps the display awake while the chart updates; stopReading clears the flag again.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            trendingImpl.startUpdates()
        }
    }


    private fun stopReading() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        trendingImpl.stopUpdates()
    }

    private fun shareScreenshot() {
        val chartView : View = findViewById(R.id.trending_chart)
        // The helper hands back a bitmap of the chart view asynchronously; saving and sharing
        // happen inside that callback.
        ScreenshotHelper().takeScreenshot(chartView, this) { bitmap ->
            try {
                saveBitmapAsPngAndShare(this@TrendingActivity, bitmap, "trend")
            } catch (e: Exception) {
                LOG.error("Error on sharing screenshot.", e)
            }
        }
    }

    /**
     * When startReading calls back with READY, trendingMode is false on that path, so the state
     * reaches super instead of being dropped.
     */
    override fun updateState(state: ActivityState) {
        // INITIAL_STATE is both shown and used as the trigger to start reading.
        if (state == INITIAL_STATE) {
            super.updateState(INITIAL_STATE)
            startReading()
        } else if (trendingMode && (state == TransmitState.READY || state.isFinished)) {
            // ignore
        } else {
            super.updateState(state)
        }
    }

    /**
     * Re-applying pendingState after a connection opens restarts reading when it is still
     * INITIAL_STATE.
     */
    override fun onConnectionOpened(connection: ConnectionHandle) {
        hideOverlayMessage()

        updateState(pendingState)
    }

    override fun initStateViews() {
        val stateBuilderReady = MessageStateBuilder()
            .setTitles(titleResId, R.string.calibration_ready_title)
            .setMessagesForMode(R.string.scan_ready_message, R.string.scan_ok_message_converter)
            .setIconForMode(R.drawable.nfc_scan_animation, R.drawable.converter_placement_animation)
            .buildState()

        val stateBuilderWaitingForConverter = MessageStateBuilder()
            .setTitles(titleResId, R.string.start_view_title_waiting)
            .setMessage(R.string.start_view_msg_waiting)
            .setFormatArgs(arrayOf("?"))
            .setIcon(R.drawable.converter_switch_on_animation)
            .buildState()

        val builderPS = MessageStateBuilder().setTitles(titleResId, R.string.power_saving_title)
            .setMessage(R.string.power_saving_msg)
            .setIcon(R.drawable.converter_power_saving_animation)
        val statePowerSaving = builderPS.buildState()

        val builderCU = ProgressStateBuilder()
            .setTitles(titleResId, R.string.firmware_update_title)
            .setMessage(R.string.firmware_update_msg)
        val stateCU = builderCU.buildState()

        val stateGetValueError = ErrorStateBuilder()
            .setTitles(titleResId, R.string.communication_error_title)
            .setMessagesForMode(R.string.scan_error_message_try_again, R.string.scan_error_message_try_again_converter)
            .buildState()

        val stateErrorPowerOn = ErrorStateBuilder()
            .setTitles(titleResId, R.string.communication_error_title)
            .setMessage(R.string.scan_error_message_power_on)
            .buildState()

        val stateErrorProfileMismatch = ErrorStateBuilder()
            .setTitles(titleResId, R.string.communication_error_title)
            .setMessage(R.string.scan_error_message_unsupported_device)
            .setFormatArgs(arrayOf(getString(R.string.app_name)))
            .buildState()

        val stateErrorTransmissionWrongLogScope = ErrorStateBuilder()
            .setTitles(titleResId, R.string.transmit_error_wrongType_title)
            .setMessagesForMode(R.string.trending_error_wrongType_message, R.string.trending_error_wrongType_message_converter)
            .setFormatArgs(arrayOf("?", "?"))
            .buildState()

        val stateErrorTransmissionWrongDevice = ErrorStateBuilder()
            .setTitles(titleResId, R.string.transmit_error_wrongDevice_title)
            .setMessagesForMode(R.string.trending_error_wrongDevice_message, R.string.trending_error_wrongDevice_message_converter)
            .setFormatArgs(arrayOf("?"))
            .buildState()

        val stateErrorTransmissionWrongPowerState = ErrorStateBuilder()
            .setTitles(titleResId, R.string.communication_error_title)
            .setMessage(R.string.transmit_error_wrongPowerState_message)
            .buildState()

        val stateErrorNotPowered = ErrorStateBuilder()
            .setTitles(titleResId, R.string.initial_configuration_not_powered_title)
            .setMessage(R.string.trending_initial_configuration_not_powered_message)
            .buildState()

        val stateErrorUnsupportedTag = ErrorStateBuilder()
            .setTitles(titleResId, R.string.communication_error_title)
            .setMessage(R.string.scan_error_message_unsupported_tag)
            .setFormatArgs(arrayOf(getString(R.string.app_name)))
            .buildState()

        val stateErrorEepromUninitialized = ErrorStateBuilder()
            .setTitles(titleResId, R.string.empty)
            .setMessage(R.string.scan_error_message_eeprom_uninitialized)
            .buildState()

        defineMessageState(TransmitState.READY, stateBuilderReady)
        defineMessageState(TransmitState.CONVERTER_OFF, stateBuilderWaitingForConverter)
        defineMessageState(TransmitState.CONVERTER_POWER_SAVING, statePowerSaving)

        // Add a restart button to the power saving state.
        val stateDefPS = stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)
        // The restart button resets the activity and returns it to READY from the power-saving
        // screen.
        if (stateDefPS != null) {
            stateDefPS.setImageButton(R.drawable.ic_restart_nfc, 0, { resetAndSetState(TransmitState.READY) }, ContextCompat.getColor(this, R.color.graphics_primary))
        }

        defineMessageState(TransmitState.CONVERTER_UPDATE, stateCU)
        defineMessageState(TransmitState.ERROR_TRY_AGAIN, stateGetValueError)
        defineMessageState(TransmitState.ERROR_POWER_ON, stateErrorPowerOn)
        defineMessageState(TransmitState.ERROR_PROFILE_MISMATCH, stateErrorProfileMismatch)
        defineMessageState(TransmitState.ERROR_WRONG_TYPE, stateErrorTransmissionWrongLogScope)
        defineMessageState(TransmitState.ERROR_WRONG_DEVICE, stateErrorTransmissionWrongDevice)
        defineMessageState(TransmitState.ERROR_WRONG_POWER_STATE, stateErrorTransmissionWrongPowerState)
        defineMessageState(NOT_POWERED_STATE, stateErrorNotPowered)
        defineMessageState(TransmitState.ERROR_UNSUPPORTED_TAG, stateErrorUnsupportedTag)
        defineMessageState(TransmitState.ERROR_EEPROM_UNINITIALIZED, stateErrorEepromUninitialized)

        stateUi.setDisplayOptions(false, false)
    }

    companion object {
        private val LOG = LogManager.TagLogger(TrendingActivity::class.java)

        /**
         * Marker state that reports waiting for user; updateState treats it as the signal to start
         * reading.
         */
        private val INITIAL_STATE : ActivityState = object : ActivityState {
            override fun isWaitingForUser(): Boolean = true
        }
        /**
         * Reported as both an error and a configuration error; used when the device configuration
         * is not ready.
         */
        private val NOT_POWERED_STATE = object : ActivityState {
            override fun isConfigurationError(): Boolean = true

            override fun isError(): Boolean = true
        }
    }

    /**
     * Runs the given runnable on success and on failure, so closing the activity continues whether
     * or not the reset worked.
     */
    private class ControlParameterCallback(private val runnable: Runnable) : CyclicConfigurationUpdater.UpdateCallback {
        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            LOG.error("ControlParameters were set back. ")
            runnable.run()
        }

        override fun onFailure(e: Exception) {
            LOG.exception(e, "ControlParameters could not be set back. ")
            runnable.run()
        }
    }

    /**
     * Reading is stopped and the converter disconnected before the failure is classified. A
     * TRY_AGAIN ConfigurationException without a converter shows the lost-connection message with
     * vibration; any other exception, including TRY_AGAIN with a converter, goes to
     * onCommunicationFailed.
     */
    fun onCyclicReadFailed(e: Exception) {
        LOG.exception(e, "Cyclic read failed")
        stopReading()
        disconnectConverter()
        if (e is ConfigurationException && e.hint == ConfigurationException.ErrorRemedy.TRY_AGAIN && !isConverterInUse) {
            vibrateAndShowLostConnection()
        } else {
            onCommunicationFailed(e)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Cleanup and the result are only produced for dismissable states; super.onBackPressed
        // runs in every case.
        if (isStateDismissable(currentState()!!)) {
            LOG.debug("Stopping cyclic reading. Resetting ControlParameter.")
            stopReading()
            // Restores the value snapshotted by saveCurrentValue in onCreate.
            trendingImpl.applySavedValue()

            // Passed to the reset callback, so it runs only after the reset request has succeeded
            // or failed.
            val closeThisActivity = createPauseRunnable()

            // Request the reset of the control parameters only once.
            if (configResetPending.compareAndSet(false, true))
                trendingImpl.requestUpdate(ControlParameterCallback(closeThisActivity))
            hideOverlayMessage()

            val result = Intent().apply {
                putExtra("updatedConfig", trendingImpl.buildConfiguration().extras)
                putExtra("overwriteEdited", false)
            }
            // Result code 1 with the presenter's rebuilt configuration extras and overwriteEdited
            // set to false.
            setResult(1, result)
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the injected fields are set before anything uses
        // them.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setAppBarVisibility(View.VISIBLE)
        findViewById<View>(R.id.text_header_2).visibility = View.GONE
        findViewById<View>(R.id.text_header_3).visibility = View.GONE
        findViewById<View>(R.id.bottomBar).visibility = View.GONE

        // The chart layout is inflated into the head container, so the chart view exists before it
        // is looked up.
        View.inflate(this, R.layout.trend_chart, findViewById<ViewGroup>(R.id.head))

        val chartView: LineChart = findViewById(R.id.trending_chart)
        trendingImpl.setChartView(chartView)
        // Snapshot of the current value, restored on back by applySavedValue.
        trendingImpl.saveCurrentValue()

        // Logs the trending start only on a fresh creation, not on recreation from saved state,
        // and only for unlocked configurations.
        if (savedInstanceState == null && !currentConfiguration.isLocked) {
            assistantEventLogEventHandler.logEventBegin(currentConfiguration, Date(), AssistantEventLogEntry.EventId.TRENDING_STARTED)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.trend_actions_menu, menu)
        // Show the share screenshot item.
        menu.findItem(R.id.action_share_screenshot).isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the share action is handled; any other item id throws.
        if (item.itemId == R.id.action_share_screenshot) {
            shareScreenshot()
            return true
        } else {
            // Not implemented
            throw UnsupportedOperationException("Unknown action item id: "+item.itemId)
        }
    }

    override fun onResume() {
        super.onResume()

        // Skipped while CONVERTER_OFF is shown, so resuming does not replace the
        // waiting-for-converter screen.
        if (currentState() != TransmitState.CONVERTER_OFF) {
            updateState(pendingState)
        }
    }

    override fun initializeViews() {
        // Gives INITIAL_STATE its titles, with the trending configuration subtitle.
        bindConfigurationState(INITIAL_STATE, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .setTitles(titleResId, R.string.trending_screen_configuration_subtitle)
            .build())
    }

    override fun onConnectionLost(connection: ConnectionHandle) {
        super.onConnectionLost(connection)

        // Re-applies pendingState after a lost connection, which for INITIAL_STATE restarts
        // reading through startReading.
        updateState(pendingState)
    }

    override fun onScreenCreated(savedInstanceState: Bundle?) {
        val intent = intent
        // The extra must hold a bundle that BundleData turns into a DeviceConfiguration; any other
        // type fails on the cast.
        val deviceConfiguration = intent.requireBundleExtra("deviceConfiguration").let {
            BundleData.create(it, this@TrendingActivity)
        } as DeviceConfiguration
        // A locked configuration forces trendingMode, so the READY prompt and finished states are
        // suppressed.
        if (deviceConfiguration.isLocked) {
            trendingMode = true
        }

        // get profile
        val deviceProfile = deviceProfileFactory.getUiProfile(deviceConfiguration.profile)
        // The parameter named by the displayParameterName extra supplies the scale information for
        // the chart configuration.
        val valueDefinition = deviceProfile.getParameter(intent.getStringExtra("displayParameterName"))
        val scaleInfo = valueDefinition.trendingConfiguration

        val configuration = createChartConfiguration(deviceProfile, scaleInfo)
        trendingImpl.attach(this, configuration)

        // Loads the configuration with a UI profile built by the presenter from the device
        // profile.
        loadConfigurations(deviceConfiguration, null, trendingImpl.createUiProfile(deviceConfiguration.profile, deviceProfile))

        // For a configuration that is not ready, later updateState(pendingState) calls show the
        // not-powered error instead of starting reading.
        if (!deviceConfiguration.isReady) {
            pendingState = NOT_POWERED_STATE
        }
    }
}
