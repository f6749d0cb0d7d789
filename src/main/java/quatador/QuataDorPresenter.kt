/*
 * Runs a device activation flow in several stages. First it writes initial values: a commissioning
 * timestamp and values set by a configured script. It then writes the configured properties, reads
 * them back and compares them, retrying once on a mismatch. When they match, it writes the
 * activate-device value, delayed so that at least five seconds pass from the start of the
 * read-back. Afterwards it either reads the final result or moves to a running state, where a
 * cyclic updater polls the lock-check properties every two seconds until the model reports locked.
 * The `retried` flag, the `pollingActive` guard, the shared `handler` and `midModel` carry state
 * between these asynchronous callbacks.
 */
package quatador

import android.os.Handler
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.cloud.CloudConnectorFactory
import ch.evvarix.nfcapp.cloud.CloudInitializer
import ch.evvarix.nfcapp.cloud.ReportService
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.ui.activities.CalibrationStatus
import ch.evvarix.nfcapp.ui.activities.mid.activation.QuataDorActivity
import ch.ergon.android.util.LogManager
import app.connection.CloudEventLoggingSettings
import app.device.command.AllPropertiesReader
import app.device.command.CyclicConfigurationUpdater
import app.device.config.DeviceConfiguration
import contract.ActivationContract
import app.display.ChangeSetFlag
import com.squareup.otto.Bus as EventBus
import app.mid.MidBaseActivity
import app.mid.MidStatus
import operation.AsyncOperation
import operation.OperationResult
import presenter.BaseActivationPresenter
import app.scripting.CloudUserMetadata
import java.math.BigDecimal
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Besides the per-step callbacks built below, the presenter itself is the UpdateCallback that
 * receives every poll result from startCyclicUpdate.
 */
class QuataDorPresenter(
    override val activity: QuataDorActivity,
    networkStateListener: CloudInitializer, cloudConnector: CloudConnectorFactory,
    cloudRequestExecutor: ReportService, bus: EventBus,
    cyclicConfigurationUpdater: CyclicConfigurationUpdater,
    readCommand: AllPropertiesReader, handler: Handler, javascriptUserMetadata: CloudUserMetadata,
    logEventHandler: AssistantEventLogEventHandler
) : BaseActivationPresenter(
    "quataDor", activity, networkStateListener, cloudConnector,
    cloudRequestExecutor, bus, javascriptUserMetadata, logEventHandler
), ActivationContract, CyclicConfigurationUpdater.UpdateCallback {

    /**
     * Set on the first read-back mismatch so that a second mismatch ends in
     * ERROR_PARAMETER_NOT_WRITTEN; restartActivation clears it so each new activation gets one
     * retry again.
     */
    var retried: Boolean = false
    val cyclicUpdater: CyclicConfigurationUpdater
    private val readCommand: AllPropertiesReader
    val handler: Handler
    /**
     * Guards the cyclic updater: startCyclicUpdate only proceeds when it flips this from false to
     * true, and stopCyclicUpdate clears it.
     */
    private var pollingActive: AtomicBoolean = AtomicBoolean(false)

    /**
     * The same Runnable instance is posted in scheduleTimeout and removed in cancelTimer;
     * Handler.removeCallbacks matches by instance, so a fresh lambda per call could not be
     * cancelled.
     */
    private val readResultTask = Runnable { readResult() }
    private var paused: Boolean = false

    /**
     * Every access creates new event logging settings from schedulingContext.
     */
    val readScheduler: CloudEventLoggingSettings
        get() = CloudEventLoggingSettings.fromContext(schedulingContext)

    init {
        cyclicUpdater = cyclicConfigurationUpdater
        this.readCommand = readCommand
        this.handler = handler
    }

    override fun getState(): MidBaseActivity {
        return activity
    }

    /**
     * A negative result is never skippable, even where the base class would allow skipping.
     */
    override fun isSkippableState(state: CalibrationStatus): Boolean {
        return super.isSkippableState(state)
                && state != QuataDorState.MID_ACTIVATION_RESULT_NOK
    }

    override fun isResultState(state: CalibrationStatus): Boolean {
        // Identity checks work because both targets are enum constants.
        return state === QuataDorState.MID_ACTIVATION_RESULT_OK
                || state === QuataDorState.MID_ACTIVATION_RESULT_NOK

    }

    override fun isPaused(): Boolean {
        return this.paused
    }

    override fun setPaused(p: Boolean) {
        paused = p
    }

    override fun buildConfigureProfile(): UiProfile {
        return buildUiProfile(midModel.activationConfiguration.configureSections)
    }

    override fun showConfigureProfile() {
        activity.changeUiProfile(buildConfigureProfile())
    }

    fun buildReviewProfile(): UiProfile {
        return buildUiProfile(midModel.activationConfiguration.reviewSections)
    }

    override fun showReviewScreen() {
        activity.changeUiProfile(buildReviewProfile())
    }

    override fun cancelTimer() {
        handler.removeCallbacks(readResultTask)
    }

    override fun scheduleTimeout() {
        // postDelayed takes the configured timerDuration as milliseconds; when it fires,
        // readResult hides the overlay and switches to READ_RESULT.
        handler.postDelayed(readResultTask, activity.fullUiProfile.quataDorConfiguration.timerDuration)
    }

    /**
     * Activation process
     */

    override fun writeInitialValues() {
        // Both steps only change activity.currentConfiguration locally; nothing reaches the device
        // until startConfiguredRead writes it, which is why restartActivation calls this first.
        writeCommissioningTime()
        writeDevicePropertyValues()
    }

    override fun startRead() {
        // On success, readCallback applies the read configuration and moves to
        // MID_ACTIVATION_CONFIGURATION.
        readCommand.execute(readScheduler, readCallback);
    }

    private val readCallback = object : AsyncOperation.ResultListener<DeviceConfiguration>() {
        override fun onStarted() {
        }

        override fun onResult(result: OperationResult<DeviceConfiguration>?) {
            // A null result is ignored; only a non-null failure is reported through
            // handleTransmitError.
            if (result != null && result.isSuccess) {
                activity.applyConfiguration(result.resultValue)
                activity.changeState(QuataDorState.MID_ACTIVATION_CONFIGURATION)
            } else if (result != null) {
                activity.handleTransmitError(result.exception)
            }
        }
    }

    override fun restartActivation() {
        writeInitialValues()
        // Resetting the flag before the write gives this run its single read-back retry.
        retried = false
        startConfiguredRead()
    }

    /**
     * Starts the periodic updates of the configuration
     */
    override fun startCyclicUpdate() {
        // compareAndSet lets only one caller start polling, even if several calls overlap.
        if (!pollingActive.compareAndSet(false, true)) {
            return // already running
        }
        val configuration = activity.deviceConfiguration
        cyclicUpdater.startCyclicUpdate(
            configuration,
            DevicePropertyFilter { deviceProperty ->
                midModel.activationConfiguration.midLockedCheckParameter.inputDeviceProperties
                    .map { property -> property.name }
                    .toSet()
                    .contains(deviceProperty.name)
            },
            DevicePropertyFilter.NO_PROPERTIES, 0,
            CyclicConfigurationUpdater.UpdateMode.WITH_FIXED_DELAY,
            2L,
            TimeUnit.SECONDS,
            this
        )
    }

    /**
     * Stops the periodic updates of the configuration
     */
    override fun stopCyclicUpdate() {
        // Clearing the flag afterwards lets a later startCyclicUpdate call start polling again.
        if (pollingActive.get()) {
            cyclicUpdater.stopCyclicUpdate()
            pollingActive.set(false)
        }
    }

    /**
     * Each poll result updates the screen; only once midModel reports locked is the configuration
     * sent to the cloud and the OK result shown.
     */
    override fun onSuccess(updateConfiguration: DeviceConfiguration) {
        activity.hideOverlayMessage()
        activity.applyConfiguration(updateConfiguration)
        if (midModel.isLocked) {
            activity.sendConfigChangeToCloud(updateConfiguration)
            activity.changeState(QuataDorState.MID_ACTIVATION_RESULT_OK)
        }
    }

    /**
     * Polling is stopped first so that a failing device does not keep producing errors every two
     * seconds.
     */
    override fun onFailure(e: Exception) {
        stopCyclicUpdate()
        activity.handleTransmitError(e)
    }

    private fun writeCommissioningTime() {
        // Seconds since the epoch shifted by the default zone's raw offset, ignoring daylight
        // saving; for UTC+1 the offset of 3600000 ms adds 3600 s. Integer division truncates to
        // whole seconds before the BigDecimal is built.
        val elapsedTime = BigDecimal((Calendar.getInstance().timeInMillis + TimeZone.getDefault().rawOffset) / 1000)
        val key = getOutputPropertyName(midModel.activationConfiguration.commissioningTime)
        activity.currentConfiguration.setProperty(key, elapsedTime, ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
    }

    private fun getOutputPropertyName(displayParameter: DisplayParameter): String {
        // first() throws NoSuchElementException if the parameter has no output property.
        return displayParameter.outputDeviceProperties
            .map { property -> property.name }
            .first()
    }

    private fun startConfiguredRead() {
        val configuration = activity.currentConfiguration
        // Copied into a HashSet so the filter below does constant-time lookups for each device
        // property.
        val configuredProperties = HashSet<String>(collectReadPropertyNames(midModel.activationConfiguration))

        val readPropertyFilter = DevicePropertyFilter { deviceProperty ->
            configuredProperties.contains(deviceProperty.name)
        }

        // Writes the configured properties, then the verify callback reads them back.
        cyclicUpdater.writeAsync(configuration, readPropertyFilter, createVerifyCallback(readPropertyFilter), readScheduler)
    }

    private fun writeIntParameter(deviceParameterName: String, value: Any?) {
        // The value must be an Int; null or any other type makes the cast throw.
        activity.currentConfiguration
            .setProperty(deviceParameterName, BigDecimal(value as Int), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
    }

    override fun readActivationResult() {
        // finalCallback decides between the OK and NOK result screens.
        readCommand.execute(readScheduler, finalCallback)

    }

    private val finalCallback = object : AsyncOperation.ResultListener<DeviceConfiguration>() {
        override fun onStarted() {
        }

        override fun onResult(result: OperationResult<DeviceConfiguration>?) {
            // Locked means success, which is also reported to the cloud; an unlocked device after
            // a successful read is shown as NOK.
            if (result != null && result.isSuccess) {
                activity.applyConfiguration(result.resultValue)
                if (midModel.isLocked) {
                    activity.sendConfigChangeToCloud(result.resultValue)
                    activity.changeState(QuataDorState.MID_ACTIVATION_RESULT_OK)
                } else {
                    activity.changeState(QuataDorState.MID_ACTIVATION_RESULT_NOK)
                }
            } else if (result != null) {
                activity.handleTransmitError(result.exception)
            }
        }
    }

    val activationWriteCallback: CyclicConfigurationUpdater.UpdateCallback =
        object : CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                activity.onActivationWritten()
                // Called once the activate value has been written: a non-MID device that is still
                // unlocked gets one final read, and every other case moves to
                // MID_ACTIVATION_RUNNING.
                if (midModel.midState == MidStatus.NON_MID && !midModel.isLocked) {
                    readActivationResult()
                } else {
                    activity.changeState(QuataDorState.MID_ACTIVATION_RUNNING)
                }
            }

            override fun onFailure(e: Exception) {
                stopCyclicUpdate()
                activity.handleTransmitError(e)
            }
        }

    fun collectReadPropertyNames(midConfig: QuataDorConfiguration): List<String> {
        // Output property names of all configure parameters plus commissioningTime, then the
        // before-write script outputs, without duplicates. For example, section outputs a, b and
        // b, commissioning output c and script output d give [a, b, c, d].
        return (midConfig.configureSections
            .flatMap { it.parameters } + listOf(midConfig.commissioningTime))
            .flatMap { it.outputDeviceProperties }
            .map { it.name }
            .plus(midConfig.beforeWriteOutputDeviceProperties.map { it.name })
            .distinct()
    }

    fun createVerifyCallback(readPropertyFilter: DevicePropertyFilter): CyclicConfigurationUpdater.UpdateCallback {
        return object : CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                // The timestamp is taken when the write succeeds, so the five-second window in
                // createReadBackCallback also counts the read-back time.
                val actStartMillis = System.currentTimeMillis()
                cyclicUpdater.readSimulatedAsync(
                    updateConfiguration, readPropertyFilter, createReadBackCallback(actStartMillis),
                    activity.currentConfiguration.isLocked, readScheduler
                )
            }

            override fun onFailure(e: Exception) {
                stopCyclicUpdate()
                activity.handleTransmitError(e)
            }
        }
    }

    fun createReadBackCallback(actStartMillis: Long): CyclicConfigurationUpdater.UpdateCallback {
        return object : CyclicConfigurationUpdater.UpdateCallback {
            override fun onSuccess(updateConfiguration: DeviceConfiguration) {
                val configuration = activity.currentConfiguration
                // A property counts as corrupt when it is visible, on the device, not the activate
                // property, and its local value differs from the read-back value.
                val corruptProperties = configuration.profile.properties
                    .filter { property -> findActivateDeviceProperty() != property.name }
                    .filter { property -> activity.configurationUi.configurationEditor.isPropertyVisible(property) }
                    .filter { property -> property.isOnDevice }
                    .filter { property ->
                        configuration.getPropertyValue(property) != updateConfiguration.getPropertyValue(
                            property)
                    }

                if (corruptProperties.isNotEmpty()) {
                    logger.error("The following properties cloud not be written correctly: " + corruptProperties
                        .map { property -> property.name }
                        .joinToString(", "))
                    // A retry repeats the full write and verify, which also takes a new start
                    // time.
                    if (!retried) {
                        retried = true
                        startConfiguredRead()
                    } else {
                        activity.changeState(QuataDorState.ERROR_PARAMETER_NOT_WRITTEN)
                    }
                } else {
                    // midModel is read through this local name for the activate value below.
                    val toConfiguration = midModel
                    activity.applyConfiguration(updateConfiguration)
                    activity.sendConfigChangeToCloud(updateConfiguration)
                    val activateDeviceDeviceProperty = findActivateDeviceProperty()
                    writeIntParameter(activateDeviceDeviceProperty,
                        toConfiguration.activationConfiguration.activateDeviceValue)
                    val readPropertyFilter = DevicePropertyFilter { deviceProperty ->
                        activateDeviceDeviceProperty == deviceProperty.name
                    }
                    val actEndMillis = System.currentTimeMillis()

                    // Calculate the remaining delay
                    val millisTotalRespectTime: Long = 5000
                    val millisElapsed = actEndMillis - actStartMillis
                    val waitRemaining: Long
                    if (millisElapsed > millisTotalRespectTime) {
                        logger.debug("read back after write took $millisElapsed ms. will not delay start of display loop")
                        waitRemaining = 0L
                    } else {
                        waitRemaining = millisTotalRespectTime - millisElapsed
                        logger.debug("read back after write took $millisElapsed ms. will delay start display loop for $waitRemaining ms.")
                    }

                    // Delay the start of the cyclic updater
                    handler.postDelayed({
                        cyclicUpdater.writeAsync(activity.currentConfiguration,
                            readPropertyFilter, activationWriteCallback, readScheduler)
                    }, waitRemaining)
                }
            }

            override fun onFailure(e: Exception) {
                stopCyclicUpdate()
                activity.handleTransmitError(e)
            }
        }
    }

    private fun findActivateDeviceProperty(): String {
        // first() throws NoSuchElementException if activateDevice has no output property.
        return midModel.activationConfiguration.activateDevice.outputDeviceProperties
            .map { property -> property.name }
            .first()
    }

    private fun writeDevicePropertyValues() {
        try {
            val configuration = midModel.activationConfiguration
            // The script receives the set of its output property names; any exception is logged
            // and swallowed, so activation still goes on to the configured write.
            activity.configurationUi.configurationEditor.runScript(
                configuration.beforeWriteSetDeviceValues,
                configuration.beforeWriteOutputDeviceProperties.map { it.name }.toSet()
            )
        } catch (e: Exception) {
            logger.reportError("Exception when setting devicePropertyValues programmatically.", e)
        }

    }

    fun readResult() {
        // Target of the delayed readResultTask: the overlay is hidden before the state changes to
        // READ_RESULT.
        activity.hideOverlayMessage()
        activity.changeState(QuataDorState.READ_RESULT)
    }

    override fun dismissDialog() {
        activity.hideOverlayMessage()
    }

    companion object {
        /**
         * One logger instance serves every presenter instance and all of its callbacks.
         */
        private val logger = LogManager.TagLogger(QuataDorPresenter::class.java)
    }
}
