package app.device.command

import android.annotation.SuppressLint
import android.os.Handler
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationValidator
import app.connection.NfcDeviceSession
import app.connection.RestrictedDeviceSet
import app.device.config.DeviceConfiguration
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.LogManager.TagLogger
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Handles threaded device communication i.e. config read, write, write and verify
 *
 */
class CyclicConfigurationUpdater(
    private val devComm: NfcDeviceSession,
    private val uiThreadHandler: Handler,
    private val cmdExecutorService: ScheduledExecutorService,
    private val configFactory: ConfigurationFactory
) {
    /** filters and write frequency **/
    private lateinit var readFilter: DevicePropertyFilter
    /**
     * Both filters and writeFrequency are set by startCyclicUpdate and read again on every cycle.
     * Using them before the first start fails because the filters are lateinit.
     */
    private lateinit var writeFilter: DevicePropertyFilter
    private var writeFrequency = 0
    private var updateCount = 0

    /** scheduler **/
    private var scheduledFuture: ScheduledFuture<*>? = null

    /** callback **/
    interface UpdateCallback {
        fun onSuccess(updateConfiguration: DeviceConfiguration)
        fun onFailure(e: Exception)
    }

    enum class UpdateMode {
        /**
         * Running a scheduled task again after [delayOrPeriod] is finished.
         * [delayOrPeriod] is the time which must pass between two executions.
         */
        WITH_FIXED_DELAY,

        /**
         * Running a scheduled task with a fixed delay between the start of two consecutive executions.
         * [delayOrPeriod] is the time which must pass between two executions.
         */
        AT_FIXED_RATE
    }

    /**
     * Starts a scheduled thread to update the configuration
     * uses [cmdExecutorService] as executor to schedule up the job
     * the [scheduleMode] starts a task at a fixed delay or rate
     * the [initialDelayOrPeriodOrPeriod] sets the delay or the period within to schedule new tasks
     *
     * @see [scheduleAtFixedRate()]
     * @see [scheduleWithFixedDelay()]
     */
    @SuppressLint("DiscouragedApi")
    fun startCyclicUpdateDefault(
        configuration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        writeFilter: DevicePropertyFilter,
        writeFrq: Int,
        scheduleMode: UpdateMode,
        initialDelayOrPeriodOrPeriod: Long,
        timeUnit: TimeUnit,
        callback: UpdateCallback
    ) {
        // Delegates with the default cloud event logging settings.
        startCyclicUpdate(
            configuration,
            readFilter,
            writeFilter,
            writeFrq,
            scheduleMode,
            initialDelayOrPeriodOrPeriod,
            timeUnit,
            callback)
    }
    /**
     * @param configuration the config which was used for the first creation
     * @param readFilter The filter for all properties which should be read out in this config
     * @param writeFilter The filter for all properties which should be written in this config
     * @param writeFrequency How often should a device verification run.
     * @param delayOrPeriod the delay or the period within the operation is executed again.
     *
     * @throws IllegalArgumentException if [delayOrPeriod] is not positive.
     */
    @SuppressLint("DiscouragedApi")
    fun startCyclicUpdate(
        configuration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        writeFilter: DevicePropertyFilter,
        writeFrequency: Int,
        scheduleMode: UpdateMode,
        delayOrPeriod: Long,
        timeUnit: TimeUnit,
        callback: UpdateCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled
    ) {
        /** set up arguments **/
        this.readFilter = readFilter
        this.writeFilter = writeFilter
        this.writeFrequency = writeFrequency

        /** run Thread with delay or rate **/
        val initialDelay = 0L
        // The filters and writeFrequency have already been overwritten when this throws.
        if (delayOrPeriod <= 0) {
            throw IllegalArgumentException("CyclicUpdate Period must be bigger than 0. ")
        }
        // Reset so that, with a nonzero writeFrequency, the first cycle of a new run writes,
        // because 0 % n == 0.
        updateCount = 0

        // The old job is cancelled before its future is replaced; otherwise it would keep running
        // with no reference left to stop it.
        if (scheduledFuture != null) {
            logger.error("CyclicConfigurationUpdater has already been started. Force-stopping running update job.")
            stopCyclicUpdate()
        }

        val runnable: Runnable = Runnable {
            // performCycle catches Exception. An exception escaping a periodic task would stop the
            // executor from running any later cycles.
            performCycle(
                configuration,
                callback,
                cloudEventLoggingSettings)
        }
        // Any mode other than WITH_FIXED_DELAY falls through to the fixed-rate schedule.
        if (scheduleMode == UpdateMode.WITH_FIXED_DELAY){
            /** run Thread with delay:
             * Running a scheduled task again after [delayOrPeriod] is finished
             * The delay is the time which must pass between two executions
             *  **/
            scheduledFuture = cmdExecutorService.scheduleWithFixedDelay(
                runnable,
                initialDelay,
                delayOrPeriod,
                timeUnit
            )
            logger.debug(
                "Scheduled with fixed delay (initialDelay: %s, delay:  %s, timeUnit: %s)",
                initialDelay,
                delayOrPeriod,
                timeUnit
            )
        }else{
            // A cycle longer than the period makes the next start late; periodic runs of one task
            // never overlap.
            scheduledFuture = cmdExecutorService.scheduleAtFixedRate(
                runnable,
                initialDelay,
                delayOrPeriod,
                timeUnit
            )
            logger.debug(
                "Scheduled at fixed rate (initialDelay: %s, period:  %s, timeUnit: %s)",
                initialDelay,
                delayOrPeriod,
                timeUnit
            )

        }
    }

    /**
     * Stops the scheduled thread  that was started with startCyclicUpdate
     *
     * Does not throw any exceptions.
     */
    fun stopCyclicUpdate() {
        scheduledFuture?.let {
            // A cycle already running is not interrupted and finishes its device I/O. Once
            // scheduledFuture is cleared, its result is no longer posted.
            it.cancel(false)
            logger.debug("Stopped.")
        }
        scheduledFuture = null
    }

    private fun performCycle(
        configuration: DeviceConfiguration,
        callback: UpdateCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings
    ) {
        var updateConfiguration: DeviceConfiguration
        logger.debug("Cyclic reading...")
        try {
            // A locked configuration never touches the device; simulated data is returned instead.
            if(configuration.isLocked){
                logger.debug("Reading simulated Data...")
                updateConfiguration = createSimulatedConfiguration(configuration)
            }else if (writeFrequency != 0 && updateCount++ % writeFrequency == 0) {
                logger.debug("Writing and reading back...")
                updateConfiguration = devComm.writeAndVerifyConfiguration(
                    configuration,
                    ConfigurationValidator.createDefault(),
                    writeFilter,
                    readFilter,
                    cloudEventLoggingSettings
                )
            } else {
                logger.debug("Reading...")
                updateConfiguration = devComm.readConfiguration(readFilter, cloudEventLoggingSettings)
            }

            // Checked on the executor thread before posting.
            if (scheduledFuture != null) {
                // No listener may be called after scheduledFuture has been set to null
                uiThreadHandler.post { callback.onSuccess(updateConfiguration) }
            }
            logger.debug("Successfully updated.")
        } catch (e: Exception) {
            // A failed cycle does not stop the schedule; the next cycle tries again.
            logger.debug(String.format("Update failure (%s)", e))
            if (scheduledFuture != null) {
                // No listener may be called after scheduledFuture has been set to null
                uiThreadHandler.post { callback.onFailure(e) }
            }
        }
    }

    private fun createSimulatedConfiguration(exampleConfig: DeviceConfiguration): DeviceConfiguration {
        // The fake is built from this configuration's parameters and profile, restricted to the
        // current readFilter.
        val fakeParams = ConfigurationFactory.fakeScanParamsOf(exampleConfig)
        val usedProfile = exampleConfig.profile
        return configFactory.createFakeConfiguration(
            usedProfile,
            readFilter,
            fakeParams
        )
    }

    companion object {
        private val logger: TagLogger = TagLogger(CyclicConfigurationUpdater::class.java)
    }

    /**
     * A one-shot task, independent of the cyclic job. Its callbacks are always posted, even after
     * stopCyclicUpdate.
     */
    private fun scheduleRead(
        getSimulatedConfiguration: () -> DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        callback: UpdateCallback,
        isSimulated: Boolean,
        cloudEventLoggingSettings: CloudEventLoggingSettings,
        restrictedDeviceSet: RestrictedDeviceSet?,
    ) {
        cmdExecutorService.execute {
            try {
                if (!isSimulated) {
                    val readConfiguration = devComm.readConfiguration(readFilter, cloudEventLoggingSettings, restrictedDeviceSet)
                    uiThreadHandler.post { callback.onSuccess(readConfiguration) }
                } else {
                    // The supplier runs inside the posted lambda on the handler thread. Anything
                    // it throws is not caught by the catch below.
                    uiThreadHandler.post { callback.onSuccess(getSimulatedConfiguration.invoke()) }
                }
            } catch (e: Exception) {
                uiThreadHandler.post { callback.onFailure(e) }
            }
        }
    }

    fun writeAndVerifyAsync(
        writeConfiguration: DeviceConfiguration,
        writeFilter: DevicePropertyFilter,
        readFilter: DevicePropertyFilter,
        callback: UpdateCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled,
        supportedDeviceFilter: ConfigurationValidator = ConfigurationValidator.createDefault()
    ) {
        cmdExecutorService.execute {
            try {
                // A locked configuration is not written; the same instance is handed to onSuccess.
                if (!writeConfiguration.isLocked) {
                    val readBackConfiguration = devComm.writeAndVerifyConfiguration(
                        writeConfiguration,
                        supportedDeviceFilter,
                        writeFilter,
                        readFilter,
                        cloudEventLoggingSettings
                    )
                    uiThreadHandler.post { callback.onSuccess(readBackConfiguration) }
                } else {
                    uiThreadHandler.post { callback.onSuccess(writeConfiguration) }
                }
            } catch (e: Exception) {
                uiThreadHandler.post { callback.onFailure(e) }
            }
        }
    }

    fun writeAsyncSimple(configuration: DeviceConfiguration, propertyFilter: DevicePropertyFilter, callback: UpdateCallback) {
        writeAsync(configuration, propertyFilter, callback)
    }

    fun writeAsync(
        configuration: DeviceConfiguration,
        propertyFilter: DevicePropertyFilter,
        callback: UpdateCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled,
        supportedDeviceFilter: ConfigurationValidator = ConfigurationValidator.createDefault(),
    ) {
        cmdExecutorService.execute {
            try {
                // A locked configuration is not written; the same instance is handed to onSuccess.
                if (!configuration.isLocked) {
                    val writeConfiguration = devComm.writeConfiguration(
                        configuration,
                        supportedDeviceFilter,
                        propertyFilter,
                        cloudEventLoggingSettings
                    )
                    uiThreadHandler.post { callback.onSuccess(writeConfiguration) }
                } else {
                    uiThreadHandler.post { callback.onSuccess(configuration) }
                }
            } catch (e: Exception) {
                uiThreadHandler.post { callback.onFailure(e) }
            }
        }
    }

    fun readSimulatedAsync(
        simulatedConfiguration: DeviceConfiguration,
        readFilter: DevicePropertyFilter,
        callback: UpdateCallback,
        isSimulated: Boolean,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled,
        restrictedDeviceSet: RestrictedDeviceSet? = null,
    ) {
        // With isSimulated false this reads from the device and ignores simulatedConfiguration.
        scheduleRead({ simulatedConfiguration }, readFilter, callback, isSimulated, cloudEventLoggingSettings, restrictedDeviceSet)
    }

    fun readAsync(
        readFilter: DevicePropertyFilter,
        callback: UpdateCallback,
        cloudEventLoggingSettings: CloudEventLoggingSettings = CloudEventLoggingSettings.disabled,
        restrictedDeviceSet: RestrictedDeviceSet? = null,
    ) {
        // isSimulated is false, so the error supplier is never invoked.
        scheduleRead({ error("Not simulated - should never be called") }, readFilter, callback, false, cloudEventLoggingSettings, restrictedDeviceSet)
    }
}
