/*
 * Screen that writes a DeviceConfiguration, read from the intent's "data" bundle, to a device and
 * shows progress and outcome through stateUi. onCreate loads the configuration before
 * super.onCreate and sends the user to scan when there is none. The write starts from
 * onConnectionOpened or onResume through startWriteIfNeeded, which skips it while the state is
 * WRITING or SUCCESS. WriteCallback completes the transfer, then maps any exception to an error
 * TransmitState or hands the read-back configuration to onReadBackResult. The pending future is
 * cancelled on back press and in onStop, and the debug menu items force states for display.
 */
package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.config.BundleData
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.ExceptionMessages
import ch.ergon.android.util.LogManager
import com.google.common.util.concurrent.ListenableFuture
import app.device.command.ConfigWriteController
import app.device.command.ProgressEvent
import app.connection.ConfigurationException
import app.connection.ConfigurationException.ErrorRemedy
import app.connection.ConfigurationException.WrongDeviceTypeException
import app.connection.ConnectionHandle
import app.connection.OperationTimeEstimator
import app.device.config.DeviceConfiguration
import app.device.config.ProtocolVersion
import operation.OperationResult
import operation.AsyncOperation

open class TransmitActivity : ConverterBaseActivity() {

    /**
     * lateinit: it must be assigned before startWriting or prepareWriteProgress runs, otherwise
     * the access throws UninitializedPropertyAccessException.
     */
    lateinit var writeConfigurationCommand: ConfigWriteController
    /**
     * Keeps the last write started, even after it completes, so cancelPendingWrite checks isDone
     * instead of null.
     */
    private var writeFuture: ListenableFuture<OperationResult<DeviceConfiguration>>? = null
    /**
     * Assigned only by loadConfigurationFromIntent; it stays null when the intent has no "data"
     * bundle.
     */
    var configuration: DeviceConfiguration? = null
        private set

    /**
     * Returns true only when a write was still running and was cancelled with interruption;
     * onBackPressed then consumes the press instead of leaving. A finished or never-started write
     * gives false.
     */
    private fun cancelPendingWrite(): Boolean {
        val future = writeFuture
        if (future != null && !future.isDone) {
            future.cancel(true)
            return true
        }
        return false
    }


    private fun completeTransfer() {
        // Progress stops at 0.9 instead of completing; the state set after this call decides what
        // the screen shows.
        setProgressNearlyComplete()
        hideOverlayMessage()
        // Both callback paths pass through here, so the converter is disconnected after success,
        // failure and cancellation alike.
        disconnectConverter()
    }


    private fun setProgressNearlyComplete() {
        stateUi.advanceProgress(0.9)
    }


    /**
     * The handle is not used; an opened connection only triggers the guarded write start.
     */
    override fun onConnectionOpened(connection: ConnectionHandle) {
        startWriteIfNeeded()
    }

    protected open fun startWriting() {
        // The returned future is stored so onBackPressed and onStop can cancel the write.
        writeFuture =
            writeConfigurationCommand.writeConfig(
                configuration,
                WriteCallback()
            )
    }

    /**
     * CLEAR_TOP replaces a ConfigurationActivity already in the back stack with one created from
     * this intent and drops the activities above it. The caller bundle is passed through unchanged.
     */
    protected fun returnToConfiguration(configuration: DeviceConfiguration) {
        val intent = Intent(this, ConfigurationActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("data", configuration.extras)
            putExtra(
                "ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle",
                getIntent().getBundleExtra("ch.evvarix.nfcapp.ui.activities.TransmitActivity.callerBundle")
            )
        }
        startActivity(intent)
        // finish closes this screen even when no ConfigurationActivity was in the back stack for
        // CLEAR_TOP to remove.
        finish()
    }

    protected open fun loadConfigurationFromIntent(): Boolean {
        val bundle = intent.extras?.getBundle("data")
        // The result of BundleData.create is cast, so any other type throws here; the return value
        // says only whether the bundle existed.
        bundle?.let { configuration = BundleData.create(bundle, this) as DeviceConfiguration }
        return bundle != null
    }


    protected fun prepareWriteProgress(configToWrite: DeviceConfiguration) {
        // Count of profile properties that the dirty filter includes for this configuration.
        val changedPropNames = configToWrite.profile.properties
            .filter { DevicePropertyFilter.Factory.getDirtyPropertyFilter(configToWrite).includes(it) }.size

        val filter = writeConfigurationCommand.getPropertyFilter(configToWrite)
        // Count of properties the write command's filter includes; a property can be counted in
        // both totals, so 3 dirty and 10 to write give 13 as the estimator input.
        val propertiesToWrite =
            configToWrite.profile.properties.filter { filter.includes(it) }
                .size

        // Progress duration is estimated from the number of properties involved in the write
        val estimatedWriteTime = OperationTimeEstimator.estimateWriteTime(
            ProtocolVersion(
                0,
                configToWrite.profile.headerVersion,
                configToWrite.profile.dataVersion
            ),
            configToWrite.metaData?.nfcChipType,
            isConverterInUse,
            changedPropNames + propertiesToWrite
        )

        // Progress runs against this estimate until completeTransfer moves it to 0.9.
        stateUi.startProgress(estimatedWriteTime)
    }


    protected open fun startWriteIfNeeded() {
        // The WRITING check stops a second start when both onConnectionOpened and onResume arrive,
        // and SUCCESS prevents rewriting after a completed write; READY and error states allow a
        // new attempt.
        if (stateUi.currentState !== TransmitState.WRITING
            && stateUi.currentState !== TransmitState.SUCCESS
        ) {
            stateUi.setState(TransmitState.WRITING)
            startWriting()
            // configuration!! throws when no configuration was loaded.
            prepareWriteProgress(configuration!!)
        }
    }

    override fun addDebugMenuItems(menu: Menu) {
        // With debug enabled, existing debug items are hidden before the transmit items are added;
        // the converter items are added only when the converter is enabled.
        if (preferences.isDebugMenuEnabled()) {
            hideDebugMenuItems(menu)
            menuInflater.inflate(R.menu.dummy_transmit_menu, menu)

            if (preferences.isConverterEnabled()) {
                menuInflater.inflate(R.menu.dummy_scan_menu_converter, menu)
            }
        }
    }

    protected open fun handleWriteError(exception: Exception) {
        LOG.warnAndFlush(
            "Transmit failed (%s): %s",
            ExceptionMessages.describeWriteError(exception), exception.stackTraceToString()
        )
        vibrateCommand.execute(ProgressEvent.error())
        // When findCause returns a WrongDeviceTypeException, the wrong-device state wins over any
        // hint and gets the expected type as its argument.
        val wrongTagType = ExceptionMessages.findCause(
            exception,
            WrongDeviceTypeException::class.java
        )
        val errorState = if (wrongTagType != null) {
            setStateArguments(
                TransmitState.ERROR_WRONG_DEVICE,
                wrongTagType.expectedType
            )
            TransmitState.ERROR_WRONG_DEVICE
        } else if (exception is ConfigurationException) {
            // Each hint maps to one state, for example TURN_POWER_ON to ERROR_POWER_ON; hints not
            // listed fall through to ERROR_WRITE_FAILED.
            when (exception.hint) {
                ErrorRemedy.TURN_POWER_ON -> TransmitState.ERROR_POWER_ON
                ErrorRemedy.USE_NEW_DEVICE -> TransmitState.ERROR_NOT_NEW_DEVICE
                ErrorRemedy.WRONG_DEVICE_TYPE,
                ErrorRemedy.WRONG_DEVICE -> {
                    // Only this subtype carries expectedType, so a plain ConfigurationException
                    // with either wrong-device hint sets no arguments here.
                    if (exception is WrongDeviceTypeException) {
                        setStateArguments(
                            TransmitState.ERROR_WRONG_DEVICE,
                            exception.expectedType
                        )
                    }
                    TransmitState.ERROR_WRONG_DEVICE
                }

                ErrorRemedy.PROFILE_MISMATCH -> TransmitState.ERROR_PROFILE_MISMATCH
                ErrorRemedy.UNSUPPORTED_TAG -> TransmitState.ERROR_UNSUPPORTED_TAG
                ErrorRemedy.WRONG_POWER_STATE -> TransmitState.ERROR_WRONG_POWER_STATE

                ErrorRemedy.NOT_ALL_VALUES_WRITTEN ->
                    TransmitState.ERROR_VALUES_NOT_SET.also { errorState ->
                        stateUi.getStateDefinition(errorState)?.setArgs(exception.message.orEmpty())
                    }

                else -> TransmitState.ERROR_WRITE_FAILED
            }
        } else {
            TransmitState.ERROR_WRITE_FAILED
        }
        // The state is set once, after any arguments, so they are in place when it shows.
        stateUi.setState(errorState)
    }

    /**
     * Cancellation path: same cleanup as a result, then the generic failure state, without logging
     * or vibration.
     */
    protected open fun onWriteFailed() {
        completeTransfer()
        stateUi.setState(TransmitState.ERROR_WRITE_FAILED)
    }

    /**
     * Does nothing here, so without an override the state stays WRITING after a successful write.
     */
    protected open fun onReadBackResult(configuration: DeviceConfiguration) {
    }

    override fun onBackPressed() {
        if (!cancelPendingWrite()) {
            super.onBackPressed()
        }
    }


    override val layoutResourceId: Int
        get() = R.layout.message_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the configuration is set first; when it is missing, finish
        // is requested but super.onCreate still runs.
        if (!loadConfigurationFromIntent()) {
            LOG.error("No configuration in intent present! Close configuration and go to scan activity.")
            startActivity(ScanActivity.createScanIntent())
            finish()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items handled by the base class take precedence over the debug items below.
        if (super.onOptionsItemSelected(item)) {
            return true
        }
        when (item.itemId) {
            R.id.dummyMenu_showReady -> {
                stateUi.setState(TransmitState.READY)
            }

            R.id.dummyMenu_showWriting -> {
                stateUi.setState(TransmitState.WRITING)
                // Shows the writing state with an estimated progress bar without starting a real
                // write; configuration!! throws if none was loaded.
                prepareWriteProgress(configuration!!)
            }

            R.id.dummyMenu_showWriteError -> {
                stateUi.setState(TransmitState.ERROR_WRITE_FAILED)
            }

            R.id.dummyMenu_showWriteError_wrongPowerState -> {
                stateUi.setState(TransmitState.ERROR_WRITE_WRONG_POWER_STATE)
            }

            R.id.dummyMenu_showWrongDevice -> {
                val serialNumber =
                    configuration?.serialNumber?.toDisplayString() ?: ""
                setStateArguments(TransmitState.ERROR_WRONG_DEVICE, serialNumber)
                stateUi.setState(TransmitState.ERROR_WRONG_DEVICE)
            }

            R.id.dummyMenu_showReadBack -> {
                onReadBackResult(configuration!!)
            }

            R.id.dummyMenu_showConverterOff -> {
                stateUi.setState(TransmitState.CONVERTER_OFF)
            }

            R.id.dummyMenu_showConverterPowerSaving -> {
                stateUi.setState(TransmitState.CONVERTER_POWER_SAVING)
            }

            else -> return false
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Connected device starts the write; a converter in use with its Bluetooth link down shows
        // CONVERTER_OFF; active power saving resets to READY; otherwise the state is left as is.
        if (nfcDeviceComManager.isConnected()) {
            startWriteIfNeeded()
        } else if (isConverterInUse && !bluetoothConverterManager.isConnected()) {
            stateUi.setState(TransmitState.CONVERTER_OFF)
        } else if (isPowerSavingActive) {
            resetAndSetState(TransmitState.READY)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen stops a running write instead of letting it finish in the background.
        cancelPendingWrite()
    }

    /**
     * Inner class so it can call the activity's methods; every result runs completeTransfer before
     * the error or read-back handling.
     */
    private inner class WriteCallback : AsyncOperation.ResultListener<DeviceConfiguration>() {
        override fun onCancelled() {
            onWriteFailed()
        }

        override fun onResult(taskResult: OperationResult<DeviceConfiguration>) {
            completeTransfer()
            if (taskResult.hasException()) {
                handleWriteError(taskResult.exception)
            } else {
                onReadBackResult(taskResult.resultValue)
            }
        }
    }

    companion object {
        private val LOG = LogManager.TagLogger(TransmitActivity::class.java)

        @JvmStatic
        fun createTransmitIntent(): Intent = Intent().setAction("ch.evvarix.nfcapp.ACTION_TRANSMIT").setPackage("ch.evvarix.nfcassistant")
    }
}
