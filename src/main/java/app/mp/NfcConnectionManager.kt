/*
 * Keeps one NFC tag connection and runs blocking read and write operations on the device behind
 * it, retrying when the tag drops out and comes back. connectToTag (also reached through
 * handleIntent) makes a tag the currentTag. When no operation is running it announces a new
 * connection. When an operation is running and the same tag is tapped again, it wakes the
 * ConnectionWaiter instead. The public read and write calls wrap a ReadOperation or WriteOperation
 * and send it through executeBlocking, executeOperation and executeWithRetry. That loop hands the
 * operation to the current OperationRunner and turns each ConnectionException recovery into a
 * restart, a silent retry or an abort. Listener callbacks are posted to the main looper and
 * iterate over a copy of the listener set.
 */
package app.mp

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.connection.ConfigurationException.ErrorRemedy.BLE_COMMUNICATION_ERROR
import app.connection.ConfigurationException.ErrorRemedy.EEPROM_UNINITIALIZED
import app.connection.ConfigurationException.ErrorRemedy.NOT_ALL_VALUES_WRITTEN
import app.connection.ConfigurationException.ErrorRemedy.PROFILE_MISMATCH
import app.connection.ConfigurationException.ErrorRemedy.TRY_AGAIN
import app.connection.ConfigurationException.ErrorRemedy.TURN_POWER_ON
import app.connection.ConfigurationException.ErrorRemedy.UNSUPPORTED_TAG
import app.connection.ConfigurationException.ErrorRemedy.USE_NEW_DEVICE
import app.connection.ConfigurationException.ErrorRemedy.WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG
import app.connection.ConfigurationException.ErrorRemedy.WRONG_DEVICE
import app.connection.ConfigurationException.ErrorRemedy.WRONG_DEVICE_TYPE
import app.connection.ConfigurationException.ErrorRemedy.WRONG_POWER_STATE
import app.connection.ConfigurationValidator
import app.connection.tryWriteConfiguration
import app.connection.ConnectionException
import app.connection.ConnectionException.RecoveryAction.CAN_RETRY_SILENTLY
import app.connection.ConnectionException.RecoveryAction.MUST_INFORM_USER
import app.connection.ConnectionException.RecoveryAction.MUST_RESTART
import app.connection.ConnectionHandle
import app.connection.ConnectionListener
import app.connection.ConnectionListener.ConnectionState
import app.connection.ConnectionListener.ConnectionState.DID_RECONNECT
import app.connection.ConnectionListener.ConnectionState.NEW_CONNECTION_DETECTED
import app.connection.ConnectionListener.ConnectionState.TRYING_TO_RECONNECT
import app.connection.DeviceState
import app.connection.DeviceState.EepromCrcState
import app.connection.DeviceStateListener
import app.connection.NfcDeviceSession
import app.connection.NfcSettings
import app.connection.PartialWriteException
import app.connection.RestrictedDeviceSet
import app.device.config.DeviceConfiguration
import app.device.config.DeviceFeature
import app.display.ChangeSetFlag
import app.gateway.BleNfcTag
import app.io.IoUtils
import app.mp.OperationRunner.Operation
import app.reader.ReaderException
import ch.evvarix.nfcapp.analytics.AssistantEventLogEntry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.ergon.android.util.ExceptionMessages
import ch.ergon.android.util.LogManager.TagLogger
import com.google.common.base.Preconditions
import java.io.Closeable
import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Main class that is responsible for compact NFC connection handling. Use [connectToTag] to open a
 * new connection or signal a reconnect. Use [writeConfiguration] and [readConfiguration] to call device
 * operations. Use [addListener] and [addStateListener] to receive notifications on new or lost connections
 * or use [removeListener] and [removeStateListener] to cancel notifications.
 *
 *
 * Operations block until they are finished, so they must not be performed from the UI thread.
 */
class NfcConnectionManager(
    private val tagFactory: TagFactory,
    private val assistantEventLogEventHandler: AssistantEventLogEventHandler,
    private val nfcReaderWriterProvider: TagSessionSelector,
    private val nfcDeviceCom: DeviceConfigReader,
    private val settings: NfcSettings
) : NfcDeviceSession {

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread no matter which
     * thread posted it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val connectionListeners = mutableSetOf<ConnectionListener>()
    private val deviceStateListeners = mutableSetOf<DeviceStateListener>()
    /**
     * Starts as OperationRunner.nonResumable and is replaced by OperationRunner(operation) only on
     * a MUST_RESTART recovery in executeWithRetry; the replacement stays in place for later calls.
     */
    private var operation = OperationRunner.nonResumable
    /**
     * Starts as NfcTag.nullTag rather than null, so isConnected, isSameTag and hasZeroId can be
     * called before any tag has been connected.
     */
    private var currentTag: NfcTag = NfcTag.nullTag
    /**
     * Lets executeWithRetry block until connectToTag signals that the tag of the running operation
     * was connected again.
     */
    private val connectionWaiter = ConnectionWaiter()
    /**
     * Set by compareAndSet in executeOperation and cleared in its finally block; connectToTag
     * reads it to choose between announcing a new connection and waking a waiting operation.
     */
    private val operationOngoing = AtomicBoolean(false)

    /**
     * Uses the same monitor as the notify methods, so registration changes and notification passes
     * never interleave.
     */
    @Synchronized
    private fun addConnectionListener(listener: ConnectionListener) =
        connectionListeners.add(listener)

    @Synchronized
    private fun removeConnectionListener(listener: ConnectionListener) =
        connectionListeners.remove(listener)

    @Synchronized
    private fun addDeviceStateListener(listener: DeviceStateListener) =
        deviceStateListeners.add(listener)

    @Synchronized
    private fun removeDeviceStateListener(listener: DeviceStateListener) =
        deviceStateListeners.remove(listener)

    /**
     * Each public add/remove method delegates to its synchronized counterpart and logs the
     * listener's class name.
     */
    override fun addStateListener(listener: DeviceStateListener) {
        addDeviceStateListener(listener)
        LOG.debug("registered DeviceStateListener: ${listener.javaClass.simpleName}")
    }

    override fun removeStateListener(listener: DeviceStateListener) {
        removeDeviceStateListener(listener)
        LOG.debug("unregistered DeviceStateListener: ${listener.javaClass.simpleName}")
    }

    override fun removeListener(listener: ConnectionListener) {
        removeConnectionListener(listener)
        LOG.debug("unregistered ConnectionListener: ${listener.javaClass.simpleName}")
    }

    override fun addListener(listener: ConnectionListener) {
        addConnectionListener(listener)
        LOG.debug("registered ConnectionListener: ${listener.javaClass.simpleName}")
    }

    /**
     * Opens a new connection or reopens a connection that was closed after a device restart.
     *
     * @param parameters intent containing the tag to connect to
     * @return true if connection was accepted, false otherwise. If false, the tag should be ignored.
     */
    override fun handleIntent(parameters: Intent) = try {
        // Any IllegalArgumentException raised while building the tag from the intent or while
        // connecting is logged and answered with false, so the caller ignores the tag.
        tagFactory.fromIntent(parameters)!!.let { tag -> connectToTag(tag) }
    } catch (e: IllegalArgumentException) {
        LOG.info("Could not connect to tag (%s)", e.message)
        false
    }

    /**
     * Opens a new connection or reopens a connection that was closed after a device restart.
     *  @param nfcTag the nfc tag to connect to
     *  @return true if connection was accepted, false otherwise. If false, the tag should be ignored.
     */
    fun connectToTag(nfcTag: NfcTag): Boolean {
        // Computed before connectTag can replace currentTag; for example, tapping again the tag
        // whose operation is waiting gives true.
        val isReconnectToLastTag = currentTag.isSameTag(nfcTag)
        // The field is read once into a shadowing local, so every branch below decides on the same
        // value even if the operation ends meanwhile.
        val operationOngoing = operationOngoing.get()

        try {
            // A connected tag whose hasZeroId() is true is kept as it is: the new tag is accepted
            // without connecting it and without any callback.
            if (currentTag.isConnected && currentTag.hasZeroId()) {
                LOG.debug("current vav compact tag is already connected!")
                return true
            }
            // a different tag replaces the current one, so the current one is closed first
            if (currentTag !== nfcTag && currentTag.isConnected) {
                closeTag(currentTag)
            }
            // Three cases follow. With no operation running, the tag connects and listeners get
            // NEW_CONNECTION_DETECTED. With an operation running on the same tag, the tag connects
            // and the waiter is released; executeWithRetry then posts DID_RECONNECT itself. With
            // an operation running on another tag, the tag is refused.
            if (!operationOngoing) {
                connectTag(nfcTag, isReconnectToLastTag)
                postConnectionCallback(NEW_CONNECTION_DETECTED)
                return true
            } else if (operationOngoing && isReconnectToLastTag) {
                connectTag(nfcTag, isReconnectToLastTag)
                connectionWaiter.signal()
                return true
            } else {
                LOG.debug("Connection ignored due to ongoing I/O operation with different tag.")
                return false
            }
        } catch (e: IOException) {
            // An IOException from closing or connecting yields false; because connectTag assigns
            // currentTag first, currentTag may already refer to the new tag.
            LOG.warn("Connecting failed (%s)", ExceptionMessages.describeRootCause(e))
            return false
        }
    }

    @Throws(TagConnectionException::class, ReaderException::class)
    private fun connectTag(nfcTag: NfcTag, isReconnectToLastTag: Boolean) {
        // Assigned before connect(), so the manager refers to the new tag even when connecting it
        // fails.
        currentTag = nfcTag
        nfcTag.connect()
        // The order matters: the channel is selected for this tag before the provider is asked for
        // the reader-writer. That reader-writer connects the tag and is then handed to
        // nfcDeviceCom, which every operation policy uses.
        nfcReaderWriterProvider.selectChannel(nfcTag)
        val nfcReaderWriter = nfcReaderWriterProvider.get()
        nfcReaderWriter.connectTag(nfcTag)
        nfcDeviceCom.setReaderWriter(nfcReaderWriter!!)
        LOG.debug("Successfully connected to Tag %s UID: %s (is reconnect: %s).", nfcTag, nfcTag.tagId, isReconnectToLastTag)
    }

    override fun writeConfiguration(configToWrite: DeviceConfiguration,
            supportedDeviceFilter: ConfigurationValidator,
            propertyFilter: DevicePropertyFilter,
            cloudEventLoggingSettings: CloudEventLoggingSettings
    ): DeviceConfiguration {
        // A plain write uses DevicePropertyFilter.NO_PROPERTIES as its read-back filter; getSteps
        // adds read-back steps only when that filter includes some profile property.
        val writeOperation = WriteOperation(configToWrite, supportedDeviceFilter, propertyFilter, DevicePropertyFilter.NO_PROPERTIES)
        // Settings are attached before execution; getSteps adds the log step, and executeWithRetry
        // logs failures, only when isSettingsAvailable.
        writeOperation.settings = cloudEventLoggingSettings
        return executeBlocking(writeOperation)
    }

    override fun readConfiguration(devicePropertyFilter: DevicePropertyFilter,
            cloudEventLoggingSettings: CloudEventLoggingSettings,
            restrictedDeviceSet: RestrictedDeviceSet?
    ): DeviceConfiguration {
        val readOperation = ReadOperation(devicePropertyFilter, restrictedDeviceSet)
        readOperation.settings = cloudEventLoggingSettings
        return executeBlocking(readOperation)
    }

    /**
     * Like [writeConfiguration], but also reads back the properties included in the read back filter
     * after writing.
     *
     * @param configToWrite property values to write
     * @param supportedDeviceFilter filter to check if tag supports writing to the target device
     * @param propertyFilterForWrite filter for write operation to perform
     * @param propertyFilterForReadBack filter for read back after the write operation (empty filter means no read back)
     * @return device configuration that corresponds to the target device state, as read from the target device
     * @throws ConfigurationException if an error occurs
     */
    override fun writeAndVerifyConfiguration(configToWrite: DeviceConfiguration,
            supportedDeviceFilter: ConfigurationValidator,
            propertyFilterForWrite: DevicePropertyFilter,
            propertyFilterForReadBack: DevicePropertyFilter,
            logEventToCloud: CloudEventLoggingSettings): DeviceConfiguration {
        val writeOperation = WriteOperation(configToWrite, supportedDeviceFilter, propertyFilterForWrite, propertyFilterForReadBack)
        writeOperation.settings = logEventToCloud
        return executeBlocking(writeOperation)
    }

    /**
     * Closes a zero-id tag that is no longer needed, so that the next tap connects afresh.
     */
    override fun refresh() = disconnectIfNeeded()

    /**
     * Clears the cached device state of the device communication.
     */
    override fun disconnect() {
        nfcDeviceCom.clearCachedDeviceState()
    }

    /**
     * Returns true if the compact is currently connected.
     */
    override fun isConnected(): Boolean {
        // This check has a side effect: when the tag is not connected, disconnectIfNeeded closes a
        // zero-id, non-BLE tag. executeWithRetry calls it on every loop pass.
        val isConnected = currentTag.isConnected
        if (!isConnected) disconnectIfNeeded()
        return isConnected
    }

    private fun executeBlocking(operation: Operation): DeviceConfiguration {
        // A null result from the runner becomes a TRY_AGAIN ConfigurationException, so the public
        // read and write methods never return null.
        return executeOperation(operation) ?: throw ConfigurationException("Did not receive a result", TRY_AGAIN)
    }

    @Throws(DeviceIoException::class)
    private fun executeOperation(operation: Operation): DeviceConfiguration? {
        // compareAndSet makes check and set one atomic step; a second operation started while one
        // runs fails with IllegalStateException and leaves the flag untouched.
        Preconditions.checkState(operationOngoing.compareAndSet(false, true), "Operation already ongoing.")
        try {
            return executeWithRetry(operation)
        } catch (j: DeviceIoException) {
            // After a DeviceIoException a stale zero-id tag is closed before rethrowing; the
            // finally block clears the flag on every exit path.
            disconnectIfNeeded()
            throw j
        } finally {
            operationOngoing.set(false)
        }
    }

    /**
     * The loop leaves either by returning the runner's result or by break; after a break the last
     * error is logged (when settings exist) and thrown.
     */
    private fun executeWithRetry(operation: Operation): DeviceConfiguration? {
        // Thrown as it is when no attempt raises an exception, for example when no connection
        // arrives within the wait time.
        var error: ConfigurationException = ConfigurationException("No NFC connection available", TRY_AGAIN)
        // Allows at most one restart per call; a second MUST_RESTART aborts.
        var newChallenge = false
        var silentRetryCount = 0
        while (silentRetryCount < MAX_SILENT_RETRIES) {
            // True when the tag is connected right now; otherwise the loop waits up to
            // CONNECT_WAIT_TIME_MILLIS (10000 ms) for connectToTag to signal the same tag.
            val didReconnect = isConnected()
            if (didReconnect || connectionWaiter.await(CONNECT_WAIT_TIME_MILLIS)) {
                // Only a connection obtained by waiting posts DID_RECONNECT and resets the
                // counter. For example, after two silent failures (count 2) the tag is removed and
                // tapped again, so the next attempt starts at count 0.
                if (!didReconnect) {
                    postConnectionCallback(DID_RECONNECT)
                    silentRetryCount = 0
                }
                try {
                    LOG.debug("Silent retry %d", silentRetryCount)
                    return this.operation.execute(operation)
                } catch (e: ConnectionException) {
                    // The wrapped ConfigurationException becomes the error that is thrown if the
                    // loop gives up.
                    error = e.cause!!
                    when (e.recovery) {
                        // On the first MUST_RESTART a fresh OperationRunner replaces the current
                        // one and the loop tries again without counting a retry.
                        MUST_RESTART -> if (!newChallenge) {
                            LOG.debug("Restarting operation (%s).", e.message)
                            newChallenge = true
                            this.operation = OperationRunner(operation)
                        } else {
                            LOG.error("Operation has already been restarted. Aborting. ")
                            break
                        }
                        CAN_RETRY_SILENTLY -> {
                            LOG.debug("Error in retry %d (%s).", silentRetryCount, e.message)
                            // With MAX_SILENT_RETRIES = 3 and no reconnect, failures raise the
                            // count to 1, 2 and 3, and the third one aborts, so at most three
                            // attempts run. With auto-retry disabled, the first failure aborts.
                            silentRetryCount++
                            if (silentRetryCount >= MAX_SILENT_RETRIES || !settings.isAutoRetryEnabled) {
                                LOG.error("Operation has been resumed too many times. Aborting retry attempt. ")
                                break
                            }
                            // If the tag dropped, listeners hear onConnectionLost, and the next
                            // pass waits for it to come back.
                            if (!isConnected()) postConnectionCallback(TRYING_TO_RECONNECT)
                        }
                        MUST_INFORM_USER -> {
                            LOG.debug("NFC communication error in retry %d (%s). Aborting retry attempt.", silentRetryCount, e.message)
                            break
                        }
                        else -> LOG.error("Unknown remedy %s", e.recovery)
                    }
                }
            } else {
                // A timed-out wait ends the loop; the error from the last attempt, or the initial
                // "No NFC connection available" one, is thrown.
                LOG.debug("Silent retry %d timed out.", silentRetryCount)
                break
            }
        }
        // Reads the operation held by the runner, which after a restart is the one passed to the
        // new OperationRunner; it may be null.
        val ongoingOperation = this.operation.operation
        if (ongoingOperation?.isSettingsAvailable == true) {
            ongoingOperation.logEventWithError(assistantEventLogEventHandler, this.operation.elapsedMillis, error)
        }
        throw error
    }

    @Synchronized
    private fun notifyDeviceStateListeners(deviceState: DeviceState): Int {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing the loop. Listeners run while the monitor is held, and the returned
        // count is only logged.
        val deviceStateListenersCopy = deviceStateListeners.toSet()
        for (deviceStateListener in deviceStateListenersCopy) {
            deviceStateListener.onDeviceStateChanged(deviceState)
        }
        return deviceStateListenersCopy.size
    }

    @Synchronized
    private fun notifyConnectionListeners(callback: ConnectionState,
            newConnection: ConnectionHandle): Int {
        val connectionListenersCopy = connectionListeners.toSet()
        for (connectionListener in connectionListenersCopy) {
            // Each state maps to exactly one listener method; the handle passed is the one created
            // in postConnectionCallback.
            when (callback) {
                NEW_CONNECTION_DETECTED -> connectionListener.onConnectionOpened(newConnection)
                TRYING_TO_RECONNECT -> connectionListener.onConnectionLost(newConnection)
                DID_RECONNECT -> connectionListener.onReconnected(newConnection)
            }
        }
        return connectionListenersCopy.size
    }

    /**
     * Reads the filtered properties into resultConfiguration: a plain read first, then a tunnel
     * read. The properties list records what a partial tunnel read already returned, so a retried
     * step asks only for the rest. resume accepts only a ReadOperation with a matching filter and
     * otherwise demands MUST_RESTART.
     */
    inner class ReadOperation(
        private val filter: DevicePropertyFilter,
        private val restrictedDeviceSet: RestrictedDeviceSet?) : Operation() {
        /**
         * Progress of the tunnel read; emptied whenever a device state is applied.
         */
        private val properties: MutableList<DeviceProperty?> = ArrayList()

        @Throws(ConnectionException::class)
        override fun resume(newOperation: Operation) {
            if (newOperation !is ReadOperation) {
                throw ConnectionException("Operation can not be resumed", MUST_RESTART)
            }
            if (!filtersMatch(newOperation.filter, filter)) {
                throw ConnectionException("Operation with differing property filter can not be resumed", MUST_RESTART)
            }
        }

        @Throws(ConfigurationException::class)
        override fun onDeviceState(deviceState: DeviceState) {
            // With no restricted set, every device passes; otherwise checkDeviceAllowed may reject
            // the device state.
            restrictedDeviceSet?.checkDeviceAllowed(deviceState)
        }

        override val logEntryType get() = AssistantEventLogEntry.EventId.NFC_READ

        override val policy get() = nfcDeviceCom

        override fun onError(e: ConfigurationException) = handleError(e)

        @Throws(ConfigurationException::class)
        override fun applyDeviceState(deviceState: DeviceState) {
            // Listeners get the new device state asynchronously on the main thread, and the
            // progress list is emptied so the next tunnel read covers every filtered property
            // again.
            super.applyDeviceState(deviceState)
            postDeviceStateChange(deviceState)
            properties.clear()
        }

        override fun getSteps(): List<(Long) -> Unit> {
            // checkNotNull throws IllegalStateException with this message when getSteps runs
            // before resultConfiguration is set.
            val config = checkNotNull(resultConfiguration) { "resultConfiguration was not initialized. initialize() must be called before getSteps(). " }
            val deviceState = checkNotNull(deviceState)

            // Steps run in list order; each receives a busy-wait duration, which only the log step
            // uses.
            return mutableListOf<(busyWaitDuration: Long) -> Unit>().apply {
                add {
                    policy.readConfiguration(config, deviceState, filter)
                }
                add {
                    try {
                        LOG.debug("Reading %d properties out of %d",
                                config.profile.properties.size - properties.size,
                                config.profile.properties.size)
                        // For example, with a filter of A, B and C, a first attempt that fails
                        // after A leaves A in properties, so the retry asks only for B and C.
                        val tunnelReadPropertyFilter = DevicePropertyFilter { property ->
                            filter.includes(property) && !properties.contains(property) }
                        policy.readViaMpTunnel(config, tunnelReadPropertyFilter, deviceState)
                    } catch (p: PartialWriteException) {
                        // track which properties have been successfully read
                        properties.addAll(p.completedProperties)
                        // Rethrown after recording progress, so the step still counts as failed.
                        throw p
                    }
                }
                // When present, the log step runs last, after every read has succeeded.
                if (isSettingsAvailable) {
                    add {
                        logEvent(assistantEventLogEventHandler, it)
                    }
                }
            }
        }

        /**
         * Always throws, hence Nothing. Power, device and device-type changes demand a restart;
         * tag, profile, power, BLE and EEPROM problems and NOT_ALL_VALUES_WRITTEN go to the user;
         * only TRY_AGAIN retries silently.
         */
        fun handleError(e: ConfigurationException): Nothing =
            when (e.hint) {
                WRONG_POWER_STATE, WRONG_DEVICE, WRONG_DEVICE_TYPE,
                USE_NEW_DEVICE -> throw ConnectionException(e, MUST_RESTART)

                UNSUPPORTED_TAG, PROFILE_MISMATCH, TURN_POWER_ON,
                BLE_COMMUNICATION_ERROR, EEPROM_UNINITIALIZED, NOT_ALL_VALUES_WRITTEN,
                WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG -> throw ConnectionException(e, MUST_INFORM_USER)

                TRY_AGAIN -> throw ConnectionException(e, CAN_RETRY_SILENTLY)
            }
    }

    /**
     * Writes configToWrite to the device, optionally reads back properties into
     * resultConfiguration, and tracks partial progress per step. resume accepts only a
     * WriteOperation with matching write and read-back filters, an equal device filter and the
     * same configToWrite instance.
     */
    inner class WriteOperation(
        private val configToWrite: DeviceConfiguration,
        private val supportedDeviceFilter: ConfigurationValidator,
        private val writeFilter: DevicePropertyFilter,
        private val readBackFilter: DevicePropertyFilter) : Operation() {

        /**
         * Profile properties of the written configuration; used for progress counts, the NFC
         * silence check and the decision to read back.
         */
        private val properties: Collection<DeviceProperty> = configToWrite.profile.properties
        /**
         * Separate progress lists for the tunnel write and the tunnel read-back; both are emptied
         * on each applied device state.
         */
        private val writtenProperties = mutableListOf<DeviceProperty?>()
        private val readBackProperties = mutableListOf<DeviceProperty?>()

        @Throws(ConnectionException::class)
        override fun resume(newOperation: Operation) {
            if (newOperation !is WriteOperation) {
                throw ConnectionException("Operation can not be resumed", MUST_RESTART)
            }
            val writeFiltersDiffer = !filtersMatch(newOperation.writeFilter, writeFilter)
            val readFiltersDiffer = !filtersMatch(newOperation.readBackFilter, readBackFilter)
            // Uses non-short-circuit or; both flags were already computed for the message. For
            // example, differing write filters alone give "Operation can not be resumed with
            // different writeFilter ".
            if (writeFiltersDiffer or readFiltersDiffer) {
                var message = "Operation can not be resumed with different "
                if (writeFiltersDiffer) message += "writeFilter "
                if (readFiltersDiffer) message += "readBackFilter"
                throw ConnectionException(message, MUST_RESTART)
            }
            // The device filter is compared with equals, whereas configToWrite below must be the
            // very same instance.
            if (newOperation.supportedDeviceFilter != supportedDeviceFilter) {
                throw ConnectionException("Operation can not be resumed, supported device filter has changed. ", MUST_RESTART)
            }
            if (newOperation.configToWrite !== configToWrite) {
                // reference check, not equality
                throw ConnectionException("Operation can not be resumed, different instance of configToWrite. ", MUST_RESTART)
            }
        }

        @Throws(ConfigurationException::class)
        override fun onDeviceState(deviceState: DeviceState) {
            // Validates against settings, configuration, device state and current tag. The tunnel
            // must be accessible exactly when configToWrite.isReady is true; otherwise
            // WRONG_POWER_STATE is thrown.
            supportedDeviceFilter.validate(this@NfcConnectionManager.settings, configToWrite, deviceState, currentTag)
            if (deviceState.tunnelStatus.isAccessible != configToWrite.isReady) {
                throw ConfigurationException("Power state does not match", WRONG_POWER_STATE)
            }
        }

        override val logEntryType get() = AssistantEventLogEntry.EventId.NFC_WRITE

        override val policy get() = nfcDeviceCom

        override fun onError(e: ConfigurationException) = handleError(e)

        @Throws(ConfigurationException::class)
        override fun applyDeviceState(deviceState: DeviceState) {
            super.applyDeviceState(deviceState)
            writtenProperties.clear()
            readBackProperties.clear()
        }

        /**
         * Both result and snapshot are the caller's configToWrite instance itself; they feed the
         * event log only. The write returns resultConfiguration, which the read-back fills.
         */
        override val result: DeviceConfiguration get() = configToWrite

        override val snapshot: DeviceConfiguration get() = configToWrite

        /**
         * Order of steps: the plain write (with a read first when needed), the tunnel write, the
         * optional NFC-silence stop, the optional copy into the result, the optional read-back
         * pair and the optional log step.
         */
        override fun getSteps(): List<(Long) -> Unit> {
            val config = checkNotNull(resultConfiguration) { "resultConfiguration was not initialized. initialize() must be called before getSteps(). " }
            val deviceState = checkNotNull(deviceState)

            return mutableListOf<(busyWaitDuration: Long) -> Unit>().apply {
                add {
                    // read the configuration first if the EEPROM content is not known yet
                    if (deviceState.eepromConfiguration == null
                        && EepromCrcState.INVALID != deviceState.eepromCrcState) {
                        // For example, an unknown EEPROM content with a CRC state other than
                        // INVALID is read first; a known content or an INVALID CRC skips straight
                        // to the write.
                        policy.readConfiguration(config, deviceState, writeFilter)
                    }
                    policy.writeConfiguration(config, configToWrite)
                }
                add {
                    try {
                        LOG.debug("Writing %d properties out of %d", properties.size - writtenProperties.size, properties.size)
                        // Asks only for filtered properties not yet recorded as written, so a
                        // retry continues where a partial write stopped.
                        val tunnelWritePropertyFilter = DevicePropertyFilter { property ->
                            writeFilter.includes(property) && !writtenProperties.contains(property) }
                        policy.writeViaMpTunnel(configToWrite, tunnelWritePropertyFilter, deviceState)
                        LOG.debug("Successfully wrote configuration: $configToWrite")
                    } catch (p: PartialWriteException) {
                        // track which properties have been successfully written
                        writtenProperties.addAll(p.completedProperties)
                        // A partial write stopped by the silence flag closes the tag and waits
                        // 2000 ms before rethrowing.
                        if (p.hint == WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG) {
                            closeNfcAndSleep()
                        }
                        throw p
                    }
                }
                // a written property matches its NFC chip silence trigger value, so NFC is closed after writing
                if (configToWrite.supportsFeature(DeviceFeature.NFC_SILENCE_FLAG)
                    && !configToWrite.isReady
                    && properties.any{ property -> writeFilter.includes(property)
                        && property.nfcSilenceValue != null
                        && configToWrite.getPropertyValue(property) == BigDecimal(property.nfcSilenceValue)
                    }
                ) {
                    // The step always ends by throwing a PartialWriteException with
                    // WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG, so later steps do not run in
                    // this pass; this operation's handleError maps that hint to MUST_INFORM_USER.
                    add {
                        LOG.debug("Setting NFC silence flag on device and closing NFC connection after writing property " +
                                "with value matching nfcChipSilenceTriggerValue")
                        policy.disconnect()
                        closeNfcAndSleep()
                        throw PartialWriteException(null, writtenProperties,
                                WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG)
                    }
                }
                // When tryWriteConfiguration with no validation returns true, a step copies the
                // written values of every property outside readBackFilter into the result
                // configuration.
                if (ConfigurationValidator.noValidation().tryWriteConfiguration(
                        this@NfcConnectionManager.settings, configToWrite, deviceState, currentTag)) {
                    add {
                        copyRefreshedProperties(readBackFilter, configToWrite, config)
                    }
                }
                // The read-back pair is added only when readBackFilter includes at least one
                // profile property, so an empty filter skips it.
                if (properties.any{ property -> readBackFilter.includes(property) }) {
                    add {
                        policy.readConfiguration(config, deviceState, readBackFilter)
                    }
                    add {
                        try {
                            val tunnelReadPropertyFilter = DevicePropertyFilter { property ->
                                readBackFilter.includes(property) && !readBackProperties.contains(property) }
                            // Both counts iterate every property, so they are computed only when
                            // logging is enabled.
                            if (LOG.isEnabled) LOG.debug("Reading %d properties out of %d",
                                    properties.count{ property -> tunnelReadPropertyFilter.includes(property) },
                                    properties.count{ property -> readBackFilter.includes(property) })
                            policy.readViaMpTunnel(config, tunnelReadPropertyFilter, deviceState)
                        } catch (p: PartialWriteException) {
                            // track which properties have been successfully read
                            readBackProperties.addAll(p.completedProperties)
                            throw p
                        }
                    }
                }
                if (isSettingsAvailable) {
                    add {
                        logEvent(assistantEventLogEventHandler, it)
                    }
                }
            }
        }

        /**
         * Unlike ReadOperation, no hint demands a restart here; TRY_AGAIN and
         * NOT_ALL_VALUES_WRITTEN retry silently, and every other hint, including
         * WRONG_POWER_STATE, goes to the user.
         */
        fun handleError(e: ConfigurationException): Nothing =
            when (e.hint) {
                WRONG_POWER_STATE, WRONG_DEVICE, WRONG_DEVICE_TYPE, USE_NEW_DEVICE,
                UNSUPPORTED_TAG, PROFILE_MISMATCH, TURN_POWER_ON, BLE_COMMUNICATION_ERROR,
                EEPROM_UNINITIALIZED, WRITE_STOPPED_ON_CLOSE_NFC_CONNECTION_FLAG -> throw ConnectionException(e, MUST_INFORM_USER)

                TRY_AGAIN, NOT_ALL_VALUES_WRITTEN -> throw ConnectionException(e, CAN_RETRY_SILENTLY)
            }

        // closes the NFC connection of the current tag and waits for the target device to settle
        private fun closeNfcAndSleep() {
            LOG.debug("Closing NFC connection")
            // Blocks the calling thread for NFC_SILENCE_FLAG_SETTLE_TIME_MILLIS after closing
            // currentTag; an InterruptedException from the sleep is not caught here.
            currentTag.close()
            LOG.debug("Sleeping for 2000 ms to let target device settle")
            Thread.sleep(NFC_SILENCE_FLAG_SETTLE_TIME_MILLIS)
        }

        /** Copies the values of all properties that are not included in [refreshedProperties] from the
         * [writtenConfiguration] to the [resultConfiguration], clearing their dirty flag. */
        private fun copyRefreshedProperties(refreshedProperties: DevicePropertyFilter,
                                                    writtenConfiguration: DeviceConfiguration,
                                                    resultConfiguration: DeviceConfiguration) {
            // Properties included in the filter are skipped because the read-back fills them; the
            // others take the written value, and CLEAR_DIRTY_FLAG_IF_SET clears their dirty flag.
            writtenConfiguration.profile.properties.filter { !refreshedProperties.includes(it) }.forEach {
                resultConfiguration.setPropertyValue(it, writtenConfiguration.getPropertyValue(it), ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET) }
        }
    }

    private fun postDeviceStateChange(deviceState: DeviceState) {
        // Returns at once; listeners are notified later on the main thread, and n only feeds the
        // log.
        handler.post {
            val n = notifyDeviceStateListeners(deviceState)
            LOG.debug("notified $n DeviceStateListeners")
        }
    }

    private fun postConnectionCallback(callback: ConnectionState) {
        handler.post {
            // A new ConnectionHandle wrapping this manager is created for every posted
            // notification.
            val n = notifyConnectionListeners(callback, ConnectionHandle(this))
            LOG.debug("notified $n ConnectionListeners")
        }
    }

    private fun disconnectIfNeeded() {
        // Only tags with a zero id that are not BleNfcTag are closed; currentTag itself stays
        // assigned.
        if (currentTag.hasZeroId() && currentTag !is BleNfcTag) {
            IoUtils.close(currentTag)
        }
    }

    private fun closeTag(tag: Closeable) {
        try {
            // A failing close is logged rather than propagated, so connectToTag goes on to connect
            // the new tag.
            tag.close()
        } catch (e: IOException) {
            LOG.exception(e, NfcConnectionManager::class.java.simpleName, "Closing of NfcA-Tag failed")
        }
    }

    /**
     * A one-shot latch swapped for a fresh one after each signal. A signal releases only threads
     * already waiting; an await that starts after the signal waits on the new latch.
     */
    private class ConnectionWaiter {
        private var latch = CountDownLatch(1)
        fun signal() {
            LOG.debug("Connection signalled.")
            latch.countDown()
            latch = CountDownLatch(1)
        }

        fun await(msTimeout: Long): Boolean {
            try {
                LOG.debug("Waiting for connection.")
                // Returns true if signalled within msTimeout and false on timeout; an interrupt
                // also yields false.
                val result = latch.await(msTimeout, TimeUnit.MILLISECONDS)
                LOG.debug(if (result) "Connection was reestablished in time." else "Connection timed out.")
                return result
            } catch (ex: InterruptedException) {
                LOG.debug("Waiting for connection was interrupted.")
            }

            return false
        }

    }

    companion object {
        private val LOG = TagLogger(NfcConnectionManager::class.java)
        /**
         * Number of counted silent failures, per connection, that ends the retry loop.
         */
        private const val MAX_SILENT_RETRIES = 3
        /**
         * Wait for the same tag per loop pass before giving up.
         */
        private const val CONNECT_WAIT_TIME_MILLIS = 10000L
        /**
         * Time given to the target device after the NFC connection is closed on the silence flag.
         */
        private const val NFC_SILENCE_FLAG_SETTLE_TIME_MILLIS = 2000L
    }
}
