/*
 * Runs a calibration flow for a device. It takes an original and an edited configuration from
 * intent extras, leads the user through preparing, running and reviewing a calibration, then
 * writes the calibrated parameters and returns the result to the caller. updateState is the hub:
 * each calibration state stores currentState, shows its UI and restarts cyclic reading with its
 * own UpdateCallback. Each callback checks currentState before acting, so readings that arrive
 * after a state change are ignored. Opening, reconnecting, losing the connection and resuming all
 * replay currentState through updateState, so onScreenCreated must set it before any of those run.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import annotations.AnalyticsEvent
import app.connection.ConfigurationException
import app.connection.ConnectionHandle
import app.device.command.CyclicConfigurationUpdater.UpdateCallback
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudException
import ch.evvarix.nfcapp.cloud.CloudRequest
import ch.evvarix.nfcapp.cloud.CloudRequestBuilder
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.model.config.BundleData.Companion.requireBundleExtra
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.ergon.android.util.LogManager.TagLogger as Logger
import dagger.android.AndroidInjection
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

class CalibrationActivity : InputActivity() {

    /**
     * Used in only one place: after a successful write, and only when the edited configuration is
     * not locked, to record a calibration-completed event.
     */
    @Inject
    protected lateinit var assistantEventLogEventHandler: AssistantEventLogEventHandler

    /**
     * Turns the original configuration's device profile into the UI profile that is passed to
     * calibration.prepare in onScreenCreated.
     */
    @Inject
    lateinit var profileFactory: DeviceProfileFactory

    /**
     * The state last chosen by updateState or onScreenCreated. It is null until onScreenCreated
     * runs, and the connection and resume handlers dereference it with !!. Transient states such
     * as READY or CONVERTER_OFF are sent straight to the base class and never stored here, so a
     * later replay returns to the calibration step.
     */
    private var currentState: CalibrationStatus? = null

    /**
     * Does the device work for every stage: it sets and resets ForceControl, runs continuous
     * reads, samples readings, computes the progress delay and transmits configurations.
     */
    @Inject
    protected lateinit var calibration: CalibrationController

    @Inject
    protected lateinit var cloudRequestFactory: CloudRequestBuilder

    /**
     * Shared by writeCalibratedParameters and resetForceControl. The first caller to win
     * compareAndSet(false, true) goes ahead, and the other returns while the flag is set. The flag
     * is cleared only when a write fails.
     */
    private val operationOngoing = AtomicBoolean(false)

    private val titleResId = R.string.calibration_context_title

    private fun contextTitle(): Int {
        return titleResId
    }

    /**
     * Every state defined below uses this resource as its first title.
     */
    override val titleRes: Int
        get() = contextTitle()

    /**
     * Binds the two interactive states. In PREPARING_FOR_CALIBRATION the continue button moves to
     * RUNNING_CALIBRATION. In REVIEWING_CALIBRATION_RESULTS it moves to WRITING. Both back buttons
     * go through this class's onBackPressed, which stops reading and resets ForceControl unless an
     * error is shown.
     */
    override fun initializeViews() {
        bindConfigurationState(CalibrationState.PREPARING_FOR_CALIBRATION, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .setTitles(
                contextTitle(),
                R.string.calibration_preparation_title
            )
            .setBackButton(
                R.string.calibration_exit_button_text
            ) { onBackPressed() }
            .setContinueButton(
                R.string.calibration_start_button_text
            ) { updateState(CalibrationState.RUNNING_CALIBRATION) }
            .build())
        bindConfigurationState(CalibrationState.REVIEWING_CALIBRATION_RESULTS, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(resources)
            .setTitles(
                contextTitle(),
                R.string.calibration_review_title
            )
            .setBackButton(
                R.string.calibration_exit_button_text
            ) { onBackPressed() }
            .setContinueButton(
                R.string.calibration_write_button_text
            ) { updateState(TransmitState.WRITING) }
            .build())
    }

    /**
     * Registers the message, progress and error screens for the transmit and calibration states.
     * In each setMessagesForMode pair, the second resource is the _converter variant.
     */
    override fun initStateViews() {
        super.initStateViews()
        defineMessageState(
            TransmitState.READY, MessageStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.calibration_ready_title
                )
                .setMessagesForMode(
                    R.string.scan_ready_message,
                    R.string.scan_ok_message_converter
                )
                .setIconForMode(
                    R.drawable.nfc_scan_animation,
                    R.drawable.converter_placement_animation
                )
                .buildState()
        )
        defineMessageState(
            TransmitState.READING, ProgressStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.scan_progress_title
                )
                .setMessagesForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .buildState()
        )
        defineMessageState(
            TransmitState.CONVERTER_OFF, MessageStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.start_view_title_waiting
                )
                .setMessage(R.string.start_view_msg_waiting)
                .setFormatArgs(arrayOf("?"))
                .setIcon(R.drawable.converter_switch_on_animation)
                .buildState()
        )
        defineMessageState(
            TransmitState.CONVERTER_POWER_SAVING, MessageStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.power_saving_title
                )
                .setMessage(R.string.power_saving_msg)
                .setIcon(R.drawable.converter_power_saving_animation)
                .buildState()
        )
        // In the power-saving screen, the image button calls onRestartNfcClicked, which resets the
        // state to READY.
        stateUi.getStateDefinition(TransmitState.CONVERTER_POWER_SAVING)?.setImageButton(
            R.drawable.ic_restart_nfc,
            0,
            { view -> onRestartNfcClicked(view) },
            ContextCompat.getColor(
                this,
                R.color.graphics_primary
            )
        )
        defineMessageState(
            TransmitState.CONVERTER_UPDATE, ProgressStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.firmware_update_title
                )
                .setMessage(R.string.firmware_update_msg)
                .buildState()
        )
        defineMessageState(
            TransmitState.CONVERTER_UPDATE, ProgressStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.firmware_update_title
                )
                .setMessage(R.string.firmware_update_msg)
                .buildState()
        )
        // WRITING shows highlighted progress. updateState starts that progress with
        // calibration.fixedRetries.
        defineMessageState(
            TransmitState.WRITING, ProgressStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_progress_title
                )
                .setMessagesForMode(
                    R.string.transmit_progress_message,
                    R.string.transmit_progress_message_converter
                )
                .highlight()
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_TRY_AGAIN, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.communication_error_title
                )
                .setMessagesForMode(
                    R.string.scan_error_message_try_again,
                    R.string.scan_error_message_try_again_converter
                )
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_POWER_ON, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.communication_error_title
                )
                .setMessage(R.string.scan_error_message_power_on)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_PROFILE_MISMATCH, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.communication_error_title
                )
                .setMessage(R.string.scan_error_message_unsupported_device)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_TYPE, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_error_wrongType_title
                )
                .setMessagesForMode(
                    R.string.calibration_error_wrongType_message,
                    R.string.calibration_error_wrongType_message_converter
                )
                .setFormatArgs(arrayOf("?", "?"))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRITE_FAILED, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_error_writeFailed_title
                )
                .setMessagesForMode(
                    R.string.transmit_error_writeFailed_message,
                    R.string.transmit_error_writeFailed_message_converter
                )
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRITE_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_error_writeFailed_title
                )
                .setMessage(R.string.calibration_error_wrongPowerState_message)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_DEVICE, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_error_wrongDevice_title
                )
                .setMessagesForMode(
                    R.string.calibration_error_wrongDevice_message,
                    R.string.calibration_error_wrongDevice_message_converter
                )
                .setFormatArgs(arrayOf("?"))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_WRONG_POWER_STATE, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.transmit_error_writeFailed_title
                )
                .setMessage(R.string.transmit_error_wrongPowerState_message)
                .buildState()
        )
        // Shown when onScreenCreated finds the original configuration ready-state false.
        defineMessageState(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.calibration_initial_configuration_not_powered_title
                )
                .setMessage(R.string.calibration_initial_configuration_not_powered_message)
                .buildState()
        )
        // Shown when onScreenCreated finds the original configuration read-only. That check takes
        // precedence over the not-powered one.
        defineMessageState(
            CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.calibration_initial_configuration_read_only_title
                )
                .setMessage(R.string.calibration_initial_configuration_read_only_message)
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_UNSUPPORTED_TAG, ErrorStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.communication_error_title
                )
                .setMessage(R.string.scan_error_message_unsupported_tag)
                .setFormatArgs(arrayOf(getString(R.string.app_name)))
                .buildState()
        )
        defineMessageState(
            TransmitState.ERROR_EEPROM_UNINITIALIZED, ErrorStateBuilder()
                .setTitles(contextTitle(), R.string.empty)
                .setMessage(R.string.scan_error_message_eeprom_uninitialized)
                .buildState()
        )
        // updateState starts this progress with the delay from calibration.computeDelay.
        defineMessageState(
            CalibrationState.RUNNING_CALIBRATION, ProgressStateBuilder()
                .setTitles(
                    contextTitle(),
                    R.string.calibration_running_title
                )
                .setMessagesForMode(
                    R.string.scan_progress_message,
                    R.string.scan_progress_message_converter
                )
                .highlight()
                .buildState()
        )
        stateUi.setDisplayOptions(false, false)
    }

    /**
     * Injection runs before super.onCreate, so the injected fields are set before anything the
     * base class does during creation. supportActionBar!! throws if the theme provides no action
     * bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setAppBarVisibility(View.INVISIBLE)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // the saved view state is not restored
    }

    /**
     * Reads the "origConfig" and "editedConfig" extras written by createIntent and casts both to
     * DeviceConfiguration. It prepares calibration with the original's profile and picks the
     * starting state. For example, a device that is both read-only and not ready gets the
     * read-only error, because that check comes first. A ready, writable device starts in
     * PREPARING_FOR_CALIBRATION.
     */
    override fun onScreenCreated(savedInstanceState: Bundle?) {
        val initial: DeviceConfiguration = BundleData.create(
            intent.requireBundleExtra("origConfig"), this
        ) as DeviceConfiguration
        val edited: DeviceConfiguration = BundleData.create(
            intent.requireBundleExtra("editedConfig"), this
        ) as DeviceConfiguration
        val deviceProfile = initial.profile
        val uiProfile = profileFactory.getUiProfile(deviceProfile)
        loadConfigurations(
            initial, edited,
            calibration.prepare(this, deviceProfile, uiProfile)
        )
        currentState = if (initial.isReadOnly) CalibrationState.ERROR_INITIAL_CONFIGURATION_IS_READ_ONLY_DEVICE else if (!initial.isReady) CalibrationState.ERROR_INITIAL_CONFIGURATION_NOT_POWERED else CalibrationState.PREPARING_FOR_CALIBRATION
    }

    /**
     * After the base class has handled the loss, the stored step is replayed. If no NFC link
     * remains, startCyclicCommunication shows READY.
     */
    override fun onConnectionLost(connection: ConnectionHandle) {
        super.onConnectionLost(connection)
        updateState(currentState!!)
    }

    /**
     * Continuous reading stops before the base failure handling, so no further readings reach the
     * callbacks.
     */
    override fun onCommunicationFailed(cause: Exception) {
        calibration.stopContinuousRead()
        super.onCommunicationFailed(cause)
    }

    override fun currentState(): CalibrationStatus? {
        return super.currentState()
    }

    override fun onResume() {
        super.onResume()
        // This compares the state the base class is showing, not the stored field. Unless the
        // converter-off screen is up, the stored step is replayed to restart the cyclic reads that
        // onPause stopped.
        if (currentState() !== TransmitState.CONVERTER_OFF) {
            updateState(currentState!!)
        }
    }

    /**
     * Reading stops while the activity is not in the foreground. onResume restarts it.
     */
    override fun onPause() {
        calibration.stopContinuousRead()
        super.onPause()
    }

    /**
     * From an error screen the activity closes at once. Otherwise reading stops and
     * resetForceControl starts a transmission. super.onBackPressed then runs immediately and does
     * not wait for that transmission to finish.
     */
    override fun onBackPressed() {
        if (stateUi.currentState.isError) {
            super.onBackPressed()
        } else {
            calibration.stopContinuousRead()
            resetForceControl()
            super.onBackPressed()
        }
    }

    /**
     * The stored step is replayed before the base class handles the reconnect.
     */
    override fun onReconnected(connection: ConnectionHandle) {
        updateState(currentState!!)
        super.onReconnected(connection)
    }

    /**
     * Clears any overlay, such as the too-low warning from PreparingCallback, then replays the
     * stored step.
     */
    override fun onConnectionOpened(connection: ConnectionHandle) {
        hideOverlayMessage()
        updateState(currentState!!)
    }

    /**
     * Each calibration state stores itself, shows its UI, stops any running cyclic read and starts
     * a new one with its own callback, so only one callback is active at a time. PREPARING also
     * sets ForceControl. RUNNING starts progress with computeDelay(isConverterInUse). All other
     * states go to the base class without changing currentState.
     */
    override fun updateState(state: CalibrationStatus) {
        if (state === CalibrationState.PREPARING_FOR_CALIBRATION) {
            currentState = state
            super.updateState(CalibrationState.PREPARING_FOR_CALIBRATION)
            calibration.setForceControl()
            stopCyclicCommunication()
            startCyclicCommunication(PreparingCallback())
        } else if (state === CalibrationState.RUNNING_CALIBRATION) {
            currentState = state
            super.updateState(CalibrationState.RUNNING_CALIBRATION)
            val computed = calibration.computeDelay(isConverterInUse)
            stateUi.startProgress(computed)
            stopCyclicCommunication()
            startCyclicCommunication(RunningCallback())
        } else if (state === CalibrationState.REVIEWING_CALIBRATION_RESULTS) {
            currentState = state
            super.updateState(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
            stopCyclicCommunication()
            startCyclicCommunication(ReviewingCallback())
        } else if (state === TransmitState.WRITING) {
            currentState = state
            // currentState is already WRITING when READY is shown here. A later
            // updateState(currentState) on reconnect therefore starts the write again.
            if (!applicationPrefs.isDemoMode && !isConverterInUse && !nfcDeviceComManager.isConnected()) {
                super.updateState(TransmitState.READY)
            } else {
                super.updateState(TransmitState.WRITING)
                // Progress uses the fixed retry count, and continuous reading stops before the
                // calibrated parameters are transmitted.
                stateUi.startProgress(calibration.fixedRetries)
                calibration.stopContinuousRead()
                writeCalibratedParameters()
            }
        } else {
            super.updateState(state)
        }
    }

    /**
     * The converter is always disconnected first. A TRY_AGAIN error over NFC, with no converter in
     * use, is treated as a lost connection: reading stops and the lost-connection feedback is
     * shown. Every other error, including TRY_AGAIN over the converter, goes to
     * onCommunicationFailed.
     */
    private fun handleCalibrationError(e1: Exception) {
        disconnectConverter()
        if (e1 is ConfigurationException && e1.hint === ConfigurationException.ErrorRemedy.TRY_AGAIN && !isConverterInUse) {
            calibration.stopContinuousRead()
            vibrateAndShowLostConnection()
        } else {
            onCommunicationFailed(e1)
        }
    }

    /**
     * Returns true when the reading is rejected, after the error has already been reported, and
     * false when it can be used. The serial check runs first, with "-" standing for a null serial
     * on either side. A matching device that is not ready fails with WRONG_POWER_STATE.
     */
    private fun validateConfiguration(updateConfiguration: DeviceConfiguration): Boolean {
        if (currentEditedConfiguration.serialNumber != updateConfiguration.serialNumber) {
            onCommunicationFailed(
                ConfigurationException.WrongDeviceException(
                    currentEditedConfiguration.serialNumber?.toDisplayString() ?: "-",
                    updateConfiguration.serialNumber?.toDisplayString() ?: "-"
                )
            )
            return true
        }
        if (!updateConfiguration.isReady) {
            onCommunicationFailed(
                ConfigurationException(
                    Exception("Device must be powered."),
                    ConfigurationException.ErrorRemedy.WRONG_POWER_STATE)
            )
            return true
        }
        return false
    }

    /**
     * The clicked view is not used.
     */
    private fun onRestartNfcClicked(view: View) {
        resetAndSetState(TransmitState.READY)
    }

    /**
     * Guarded by operationOngoing, so repeated continue presses or a replayed WRITING state start
     * only one write. ForceControl is reset and the edited configuration is transmitted with true
     * as the second argument.
     */
    private fun writeCalibratedParameters() {
        if (!operationOngoing.compareAndSet(false, true)) {
            calibrationLogger.debug("Not initiating setting back ForceControl, operation ongoing")
            return
        }
        calibrationLogger.debug("Setting back ForceControl and writing calibrated parameters")
        calibration.resetForceControl()
        calibration.startTransmission(currentEditedConfiguration, true, object : UpdateCallback {
            // Clearing the flag after reporting the failure lets a later WRITING state try again.
            override fun onFailure(e: Exception) {
                calibrationLogger.exception(e, "Parameters could not be written. ")
                onCommunicationFailed(e)
                operationOngoing.set(false)
            }

            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                calibrationLogger.debug("Parameters successfully written. ")
                // The result is built from the calibration controller's configuration, not from
                // updateConfiguration. The try block catches only CloudException.
                val configuration = calibration.createDeviceConfiguration()
                try {
                    val list: List<CloudRequest> =
                        cloudRequestFactory.createConfigurationRequests(configuration!!)
                    // Cloud requests are skipped in demo mode and when there is nothing to send. A
                    // CloudException is only logged and does not stop the result from being
                    // returned.
                    if (!applicationPrefs.isDemoMode && !list.isEmpty()) {
                        sendCloudRequests(list)
                    }
                } catch (k: CloudException) {
                    cloudLogger.error("Cloud not available.", k)
                }
                if (!currentEditedConfiguration.isLocked) {
                    assistantEventLogEventHandler.logEventBegin(
                        currentEditedConfiguration,
                        Date(),
                        AssistantEventLogEntry.EventId.CALIBRATION_COMPLETED
                    )
                }
                // The caller receives the new configuration's extras and the overwriteEdited flag.
                setResult(
                    RESULT_FIRST_USER, Intent().putExtra(
                        "updatedConfig", configuration.extras
                    ).putExtra("overwriteEdited", true)
                )
                // The callback can arrive after the activity is destroyed. The base onBackPressed
                // is called directly, skipping this class's override, which would stop reading and
                // try resetForceControl again.
                if (!isDestroyed) {
                    super@CalibrationActivity.onBackPressed()
                }
            }
        })
    }

    /**
     * Shares the flag with writeCalibratedParameters, so nothing happens after a write has
     * started. It transmits the edited configuration with false as the second argument, and the
     * pause runnable runs whether or not the reset succeeds.
     */
    private fun resetForceControl() {
        if (!operationOngoing.compareAndSet(false, true)) {
            calibrationLogger.debug("Not initiating, setting back ForceControl, operation ongoing.")
            return
        }
        calibrationLogger.debug("Setting back ForceControl.")
        val runnable = createPauseRunnable()
        calibration.resetForceControl()
        calibration.startTransmission(currentEditedConfiguration, false, ResetCallback(runnable))
    }

    private fun setForwardButtonEnabled(enabled: Boolean) {
        findViewById<View>(R.id.button_forward).isEnabled = enabled
    }

    /**
     * Checks run in order. With no converter, no NFC link and no demo mode, READY is shown and no
     * read starts. A converter that is in use but not usable shows CONVERTER_OFF. Outside demo
     * mode, a usable converter gets resetAndSetState(null) before reading. Both READY and
     * CONVERTER_OFF leave currentState unchanged, so the next replay retries.
     */
    private fun startCyclicCommunication(callback: UpdateCallback) {
        calibrationLogger.debug("Starting cyclic communication.")
        if (!isConverterInUse && !nfcDeviceComManager.isConnected() && !applicationPrefs.isDemoMode) {
            updateState(TransmitState.READY)
            return
        }
        if (isConverterInUse && !isConverterUsable) {
            updateState(TransmitState.CONVERTER_OFF)
            return
        }
        if (isConverterInUse && !applicationPrefs.isDemoMode) {
            resetAndSetState(null)
        }
        try {
            calibration.startContinuousRead(callback)
        } catch (e1: IllegalArgumentException) {
            calibrationLogger.debug("Not starting cyclic reading due to: " + e1.message)
        }
    }

    /**
     * Called before every start, and an IllegalArgumentException is logged and dropped here too.
     */
    private fun stopCyclicCommunication() {
        calibrationLogger.debug("Stopping cyclic communication.")
        try {
            calibration.stopContinuousRead()
        } catch (e1: IllegalArgumentException) {
            calibrationLogger.debug("Not starting cyclic reading due to: " + e1.message)
        }
    }

    /**
     * A nested class with no reference to the activity. It runs the given runnable on both success
     * and failure, so the follow-up step always happens.
     */
    class ResetCallback internal constructor(private val runnable: Runnable) : UpdateCallback {
        override fun onFailure(e: Exception) {
            calibrationLogger.exception(e, "ForceControl could not be set back. ")
            runnable.run()
        }

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            calibrationLogger.debug("ForceControl was successfully set back. ")
            runnable.run()
        }
    }

    /**
     * Keeps the forward button in step with live readings while the user prepares.
     */
    inner class PreparingCallback : UpdateCallback {
        override fun onFailure(e: Exception) {
            setForwardButtonEnabled(false)
            handleCalibrationError(e)
        }

        /**
         * Readings apply only while the flow is still preparing. If the value is below the
         * controller's lower limit, the button is disabled and the too-low message is shown until
         * a reading above the limit arrives.
         */
        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            if (currentState === CalibrationState.PREPARING_FOR_CALIBRATION) {
                if (!validateConfiguration(updateConfiguration)) {
                    calibration.applyToDevice(updateConfiguration)
                    if (calibration.isBelowLowerLimit()) {
                        setForwardButtonEnabled(false)
                        showOverlayMessage(getString(R.string.actual_dp_too_low))
                    } else {
                        hideOverlayMessage()
                        setForwardButtonEnabled(true)
                    }
                }
            }
        }
    }

    /**
     * A new sampler is created whenever updateState enters RUNNING_CALIBRATION, including replays
     * after a reconnect, so sampling starts over. It is created before startContinuousRead,
     * because the callback is built first.
     */
    inner class RunningCallback : UpdateCallback {
        init {
            calibration.createSampler()
        }

        /**
         * Unlike the other two callbacks, this one skips handleCalibrationError, so a TRY_AGAIN
         * error here also goes to onCommunicationFailed.
         */
        override fun onFailure(e: Exception) {
            disconnectConverter()
            onCommunicationFailed(e)
        }

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            if (currentState === CalibrationState.RUNNING_CALIBRATION) {
                if (!validateConfiguration(updateConfiguration)) {
                    calibration.applyToDevice(updateConfiguration)
                    setForwardButtonEnabled(true)
                    // Once takeSample reports that sampling is done, progress pauses and the flow
                    // moves to review. That stops this read and starts a ReviewingCallback.
                    if (calibration.takeSample()) {
                        stateUi.pauseProgress()
                        updateState(CalibrationState.REVIEWING_CALIBRATION_RESULTS)
                    }
                }
            }
        }
    }

    /**
     * Keeps applying fresh readings during review and keeps the write button enabled while the
     * device still matches.
     */
    inner class ReviewingCallback : UpdateCallback {
        override fun onFailure(e: Exception) {
            handleCalibrationError(e)
        }

        override fun onSuccess(updateConfiguration: DeviceConfiguration) {
            if (currentState === CalibrationState.REVIEWING_CALIBRATION_RESULTS) {
                if (!validateConfiguration(updateConfiguration)) {
                    calibration.applyToDevice(updateConfiguration)
                    setForwardButtonEnabled(true)
                }
            }
        }
    }

    companion object {
        @AnalyticsEvent
        @JvmStatic
        fun createIntent(
            context: Context?,
            originalConfiguration: DeviceConfiguration,
            editedConfiguration: DeviceConfiguration
        ): Intent {
            // The extra keys must match the ones onScreenCreated reads with requireBundleExtra.
            return Intent(context, CalibrationActivity::class.java)
                .putExtra("origConfig", originalConfiguration.extras)
                .putExtra("editedConfig", editedConfiguration.extras)
        }

        /**
         * Both loggers are tagged with this class. One is for calibration steps and the other for
         * cloud errors.
         */
        private val calibrationLogger = Logger(CalibrationActivity::class.java)
        private val cloudLogger = Logger(CalibrationActivity::class.java)
    }
}
