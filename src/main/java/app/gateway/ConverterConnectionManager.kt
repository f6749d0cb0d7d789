/*
 * Manages one BLE connection to a converter peripheral and the NFC reader on it, and reports state
 * to a connection listener and scan results to a discovery listener. A caller picks a target with
 * connectToConverter. If that converter was already discovered, a connection is tried at once;
 * otherwise scanning continues until onDiscoverPeripherals sees it. The two controller callbacks
 * registered in init drive the state: connect and disconnect events update isConnected and
 * targetPeripheral, and tag-type changes start a UUID read on the single-thread executor, whose
 * tag is handed to nfcComm on the UI thread. AtomicBoolean flags checked with compareAndSet make
 * repeated enable, disable, start and stop calls no-ops, and a 30-second UI-thread timer turns NFC
 * off unless a tag connects first.
 */
package app.gateway

import app.mp.NfcConnectionManager
import app.mp.TagVendor
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLELinkException
import at.cisc.gatewaycommunicationlibrary.acl.exception.ConverterException
import at.cisc.gatewaycommunicationlibrary.acl.exception.NFCChipException
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import com.google.common.collect.FluentIterable
import com.google.common.io.BaseEncoding
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The class is open and isMainThread is its only open member, so a subclass can change how the UI
 * thread is detected.
 */
open class ConverterConnectionManager(
    private val nfcComm: NfcConnectionManager,
    private val bleCentralController: BLECentralController,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val converterSoftwareManager: GatewayFirmwareUpdater,
    private val uiThreadHandler: Handler
) {

    companion object {
        private val LOG = LogManager.TagLogger(ConverterConnectionManager::class.java)
    }

    /**
     * This is the tag last handed to nfcComm. It is replaced only through setConnectedNfcTag,
     * which flags the previous tag as disconnected.
     */
    private var connectedNfcTag: BleNfcTag? = null

    /**
     * This holds the last published scan result, keyed by ConverterId. It is always replaced as a
     * whole and emptied when discovery starts or stops.
     */
    private var discoveredConverters: Map<ConverterId, BLEPeripheral> = mapOf()
    /**
     * connectToConverter restarts this timer. While it has run for less than three seconds, scan
     * results are not published; while it is unstarted, they are.
     */
    private val discoveryTimer = Stopwatch.createUnstarted()

    /**
     * This is set before a connection completes (from a scan or from connectToConverter), set
     * again in onDidConnectPeripheral, and cleared by resetConnectionState.
     */
    private var targetPeripheral: BLEPeripheral? = null

    /** State: Flags */
    private val batteryLowNotified = AtomicBoolean(false)

    var connectionListener: ConverterCallbacks = ConverterCallbacks.NONE
        private set

    /** State: Flags */
    private val isConnected = AtomicBoolean(false)

    /**
     * NONE2 means no discovery is running; hasDiscoveryListener compares against it by identity.
     */
    private var discoveryListener: PeripheralListener = PeripheralListener.NONE2
    /**
     * While this is non-null, a disconnect resumes scanning and each scan result is searched for
     * this converter.
     */
    private var targetConverter: ConverterId? = null

    /**
     * With one thread, NFC enable and disable and UUID reads run off the caller's thread, one at a
     * time, in the order they were submitted.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** State: Flags */
    private val isNfcEnabled = AtomicBoolean(false)
    /**
     * This flag tracks only scans started through startScanning; onDidConnectPeripheral calls
     * beginScanning directly and leaves it unchanged.
     */
    private val isScanning = AtomicBoolean(false)

    /**
     * A link failure is only logged, and the caller gets no signal that it happened.
     */
    fun attachToActivity(activity: Activity?) {
        try {
            bleCentralController.attachTo(activity)
        } catch (e: BLELinkException) {
            LOG.error("Failed to initialize BLE controller: %s", e)
        }
    }

    private fun cancelPowerSavingSwitch() {
        LOG.debug("Cancelling scheduled switch to converter power saving mode")
        uiThreadHandler.removeCallbacks(powerSavingRunnable)
    }

    /**
     * This runs on the executor. The tag is cleared even when the peripheral call fails.
     */
    private fun disableNfcOnPeripheral() {
        LOG.debug("Disabling NFC on %s", targetPeripheral!!.name)
        try {
            targetPeripheral!!.disableNFC()
        } catch (e: IOException) {
            LOG.error("Failed to disable NFC on ZIP-BT-NFC: %s", e.message)
        }

        setConnectedNfcTag(null)
    }

    /**
     * This runs on the executor. A failure is only logged, and isNfcEnabled stays true.
     */
    private fun enableNfcOnPeripheral() {
        LOG.debug("Enabling NFC on %s", targetPeripheral!!.name)
        try {
            targetPeripheral!!.enableNFC()
        } catch (e: IOException) {
            LOG.error("Failed to enable NFC on ZIP-BT-NFC: %s", e.message)
        }
    }

    /**
     * A single instance is kept so that removeCallbacks cancels exactly the Runnable that
     * schedulePowerSavingSwitch posted.
     */
    private val powerSavingRunnable = Runnable { switchToPowerSavingMode() }

    /**
     * This runs on the UI thread 30 s after enableNfc unless it is cancelled; disableNfc then
     * queues the peripheral work on the executor.
     */
    private fun switchToPowerSavingMode() {
        LOG.debug("Switching to converter power saving mode by turning off NFC")
        runOnUiThread { connectionListener.onConverterPowerSavingMode() }
        disableNfc()
    }

    /**
     * targetConverter is left as it is, so a disconnect callback can go on scanning for the same
     * converter.
     */
    private fun resetConnectionState() {
        targetPeripheral = null
        isConnected.set(false)
        isNfcEnabled.set(false)
        cancelPowerSavingSwitch()
        setConnectedNfcTag(null)
        runOnUiThread { connectionListener.onConverterDisconnected() }
    }

    /**
     * Whether there's a difference between the list of [known converters][known] and the list
     * of converters [discovered] during BLE scanning.
     */
    private fun haveConvertersChanged(
        known: Map<ConverterId, BLEPeripheral>,
        discovered: Map<ConverterId, BLEPeripheral>
    ): Boolean {
        // If the sizes differ, at least one converter was added or removed.
        if (known.size != discovered.size) {
            return true
        }

        // Keys are compared pairwise in iteration order, so the same converters listed in a
        // different order count as a change.
        val originalKeys = known.keys.iterator()
        val discoveredKeys = discovered.keys.iterator()
        while (originalKeys.hasNext()) {
            val knownConverter = originalKeys.next()
            val discoveredConverter = discoveredKeys.next()
            // Name and battery level are compared besides equality, so a new battery reading also
            // republishes the list.
            if (knownConverter != discoveredConverter || knownConverter.name != discoveredConverter.name || knownConverter.batteryLevel != discoveredConverter.batteryLevel) {
                return true
            }
        }

        return false
    }

    private fun hasDiscoveryListener(): Boolean {
        return discoveryListener !== PeripheralListener.NONE2
    }

    private fun isBluetoothEnabled(): Boolean {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    /**
     * Send the list of [discoveredConverters] to the current [discoveryListener]. If there is
     * a current target peripheral, then it will be included in the list.
     */
    private fun refreshDiscoveredConverters() {
        // The union holds the target once if it is already among the discovered keys, so a
        // connected peripheral stays listed even when it is not in the latest scan.
        val knownPeripherals = when {
            targetPeripheral != null -> discoveredConverters.keys.plus(
                ConverterId(targetPeripheral!!)
            )
            else -> discoveredConverters.keys
        }
        discoveryListener.onConvertersDiscovered(knownPeripherals.toList())
    }

    /**
     * Runs a piece of code [runnable] on the UI thread.
     */
    private fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs inline, before the caller continues; elsewhere it
        // is queued on the handler.
        if (isMainThread()) {
            runnable.run()
        } else {
            uiThreadHandler.post(runnable)
        }
    }

    private fun schedulePowerSavingSwitch() {
        LOG.debug(
            "Scheduling switch to converter power saving mode in %s ms", 30000
        )
        // Removing the pending runnable first keeps only one switch scheduled and restarts the 30
        // s countdown.
        uiThreadHandler.removeCallbacks(powerSavingRunnable)
        uiThreadHandler.postDelayed(powerSavingRunnable, 30000L)
    }

    /**
     * @param new The new tag to use. Can be null.
     */
    private fun setConnectedNfcTag(new: BleNfcTag?) {
        // The old tag is flagged as disconnected before it is replaced. A non-null tag cancels the
        // power-saving timer, so NFC stays on while a tag is present.
        connectedNfcTag?.connected = false
        connectedNfcTag = new
        if (new != null) {
            cancelPowerSavingSwitch()
        }
    }

    /**
     * Returns true if the discovery timer is not running or has run for at least three seconds.
     */
    private fun isMinScanTimeElapsed(): Boolean {
        // Elapsed seconds are truncated. For example, with the timer started, a scan at 2.9 s
        // gives 2 and returns false, while a scan at 3.1 s gives 3 and returns true.
        return !discoveryTimer.isRunning || discoveryTimer.elapsed(TimeUnit.SECONDS) >= 3L
    }

    private fun startScanning() {
        // beginScanning runs only when the flag changes from false to true; with Bluetooth off,
        // the flag is left untouched.
        if (isBluetoothEnabled() && isScanning.compareAndSet(false, true)) {
            LOG.debug("Started scanning")
            bleCentralController.beginScanning(ScanMode.SELECTION)
        } else {
            LOG.debug(
                "Ignoring request to start scanning (bluetoothEnabled=%s, isScanning=%s)",
                isBluetoothEnabled(),
                isScanning.get()
            )
        }
    }

    private fun stopScanning() {
        // stopScanningForDevice runs only when the flag changes from true to false; with Bluetooth
        // off, the flag stays true.
        if (isBluetoothEnabled() && isScanning.compareAndSet(true, false)) {
            bleCentralController.stopScanningForDevice()
            LOG.debug("Stopped scanning")
        } else {
            LOG.debug(
                "Ignoring request to stop scanning (bluetoothEnabled=%s, isScanning=%s)",
                isBluetoothEnabled(),
                isScanning.get()
            )
        }
    }

    private val connectionCallback = object : BLECentralController.BluetoothLEConnectionCallback {
        // NFC is treated as off after a new connection. If discovery is active, the list is
        // republished so it includes the connected peripheral, and scanning is restarted.
        override fun onDidConnectPeripheral(blePeripheral: BLEPeripheral?) {
            targetPeripheral = blePeripheral
            LOG.debug("onDidConnectPeripheral: %s", blePeripheral)
            isConnected.set(true)
            isNfcEnabled.set(false)
            runOnUiThread { connectionListener.onConverterConnected() }
            if (hasDiscoveryListener()) {
                runOnUiThread { refreshDiscoveredConverters() }
                bleCentralController.beginScanning(ScanMode.SELECTION)
            }
        }

        override fun onDidDisconnectPeripheral() {
            LOG.debug("onDidDisconnectPeripheral")
            resetConnectionState()
            // disconnectFromConverter clears targetConverter before it disconnects, so a requested
            // disconnect does not restart scanning here.
            if (targetConverter != null) {
                startScanning()
            }
        }

        // Peripherals are filtered by battery level and indexed by ConverterId. Guava's
        // uniqueIndex throws if two peripherals map to the same ConverterId, and the filter throws
        // on a null element.
        override fun onDiscoverPeripherals(
            allPeripherals: ArrayList<BLEPeripheral>?,
            nearestPeripheral: BLEPeripheral?
        ) {
            // Only peripherals that report a battery level are listed, keyed by converter.
            val knownConverters: Map<ConverterId, BLEPeripheral> =
                FluentIterable.from(allPeripherals ?: emptyList())
                    .filter(BatteryLevelFilter)
                    .uniqueIndex(ConverterIdMapper)
            // Results are published only after the minimum scan time has passed and only when the
            // set of converters differs from the last published one.
            if (isMinScanTimeElapsed()) {
                if (haveConvertersChanged(discoveredConverters, knownConverters)) {
                    LOG.debug("Discovered converters: %s", knownConverters)
                    discoveredConverters = knownConverters
                    runOnUiThread { refreshDiscoveredConverters() }
                }
            }

            // If we are looking for a target peripheral, check whether the current discovered
            // list of peripherals contains our target converter. If yes, then initiate BLE
            // connection.
            if (targetConverter != null && !isConnected.get()) {
                // While no connection exists, each scan overwrites targetPeripheral, setting it to
                // null when the target is missing from this batch.
                targetPeripheral = knownConverters[targetConverter!!]
                if (targetPeripheral != null) {
                    LOG.debug(
                        "Trying to connect to discovered %s: %s",
                        targetConverter,
                        targetPeripheral
                    )
                    // While discovery is active, scanning keeps running so the listener still gets
                    // updates.
                    if (!hasDiscoveryListener()) stopScanning()
                    bleCentralController.tryToConnectPeripheral(targetPeripheral)
                }
            }
        }

        // The state is reset, but targetConverter is kept and scanning is not restarted here.
        override fun onTryToReconnectPeripheral() {
            LOG.debug("onTryToReconnectPeripheral")
            resetConnectionState()
        }

        override fun onWillConnectPeripheral(blePeripheral: BLEPeripheral?) {
            LOG.debug("onWillConnectPeripheral: %s", blePeripheral)
        }
    }

    /**
     * The read runs on the executor, after any queued NFC enable or disable.
     */
    private fun requestTagUuid(nfcType: TagVendor) {
        executor.submit(Runnable { readTagUuid(nfcType) })
    }

    /**
     * Reads the UUID of the tag on the target peripheral and hands the tag to [nfcComm]. If the
     * request fails, NFC is reset.
     */
    private fun readTagUuid(nfcType: TagVendor) {
        try {
            LOG.debug("Requesting UUID of NFC tag")
            // If the peripheral was cleared in the meantime, error throws IllegalStateException,
            // which none of the catches below handle.
            val peripheral = targetPeripheral ?: error("Required value was null.")
            // Guava base16 gives upper-case hex, so for example bytes 0x0A 0xFF become "0AFF".
            val uuidHex = BaseEncoding.base16().encode(peripheral.requestNFCTagUUID())
            LOG.debug("Tag UUID request suceeded: %s", uuidHex)
            val tag = BleNfcTag(peripheral, uuidHex, nfcType)
            // Setting the tag cancels the power-saving timer before nfcComm is told about it.
            setConnectedNfcTag(tag)
            runOnUiThread { nfcComm.connectToTag(tag) }
        } catch (e: ConverterException) {
            LOG.debug(
                "Tag UUID request has failed: %s. Restarting NFC connection",
                e
            )
            runOnUiThread { resetNfc() }
        } catch (e: BLECommunicationException) {
            LOG.debug(
                "Tag UUID request has failed: %s. Restarting NFC connection",
                e
            )
            runOnUiThread { resetNfc() }
        } catch (e: NFCChipException) {
            LOG.debug(
                "Tag UUID request has failed: %s. Restarting NFC connection",
                e
            )
            runOnUiThread { resetNfc() }
        }
    }

    private val communicationCallback = object : BLECentralController.BluetoothLECommunicationCallback {
        // For example, level 15 while not charging and not yet notified gives one
        // onConverterBatteryLow. Level 0, level 21, charging, or a repeated call gives nothing
        // until connectToConverter resets the flag.
        override fun onBatteryLevelChanged(batteryLevel: Int) {
            LOG.debug("onBatteryLevelChanged: %d%%", batteryLevel)
            if (targetPeripheral != null && targetPeripheral!!.metadata != null) {
                val isCharging = targetPeripheral!!.metadata.isBattCharging
                if (batteryLevel in 1..20 && !isCharging && batteryLowNotified
                    .compareAndSet(false, true)
                ) {
                    runOnUiThread { connectionListener.onConverterBatteryLow() }
                }
            } else {
                LOG.debug(
                    "Ignoring battery change callback because target peripheral or metadata are " +
                            "not known", batteryLevel
                )
            }
        }

        // 'A', 'B' and 'N' each start a UUID read for a vendor. '-' only clears the tag.
        override fun onNFCTagTypeChanged(tagType: Char) {
            LOG.debug("onNfcTagTypeChanged: %c", tagType)
            when (tagType) {
                'A' -> requestTagUuid(TagVendor.AMS)
                'B' -> requestTagUuid(TagVendor.PANASONIC)
                'N' -> requestTagUuid(TagVendor.NXP)
                '-' -> setConnectedNfcTag(null)
                else -> {
                    // Any other character clears the tag and turns NFC off and on again. This runs
                    // on the callback's thread, not posted to the UI thread.
                    setConnectedNfcTag(null)
                    resetNfc()
                }
            }
        }
    }

    /**
     * Connects to the given converter, or starts scanning for it if it hasn't been discovered yet.
     */
    fun connectToConverter(
        targetConverter: ConverterId
    ) {
        LOG.debug("Received request to connect to %s", targetConverter)
        // The timer restarts on every call, including duplicate requests that are then ignored.
        discoveryTimer.reset().start()
        // A repeated request for the same target is ignored while it is connected or being scanned
        // for.
        if (targetConverter == this.targetConverter && (isConnected.get() || isScanning.get())) {
            LOG.debug(
                "Connection to %s already requested (isScanning=%s, " +
                        "isConnected=%s, isNfcEnabled=%s).",
                targetConverter, isScanning, isConnected, isNfcEnabled
            )
            return
        }
        // When switching targets, the old one is disconnected first, which resets the connection
        // state and stops scanning unless discovery is active.
        if (this.targetConverter != null) {
            disconnectFromConverter()
        }
        this.targetConverter = targetConverter
        batteryLowNotified.set(false)
        val peripheral = discoveredConverters[targetConverter]
        if (peripheral != null) {
            LOG.debug(
                "Trying to connect to previously discovered %s: %s",
                targetConverter,
                peripheral
            )
            // targetPeripheral is set only when the call does not throw. A NullPointerException is
            // logged, and scanning still starts below.
            try {
                bleCentralController.tryToConnectPeripheral(peripheral)
                targetPeripheral = peripheral
            } catch (e: NullPointerException) {
                LOG.exception(e,
                    "Error while attempting to connect to converter %s: %s", peripheral, e
                )
            }
        }
        // Scanning starts even after a direct connection attempt. It is a no-op if scanning is
        // already running or Bluetooth is off.
        startScanning()
    }

    fun isConnectedTo(converter: ConverterId): Boolean {
        // This is true only for the current target, and only after onDidConnectPeripheral.
        return converter == targetConverter && isConnected.get()
    }

    fun needsConverterUpdate(): Boolean {
        // The peripheral may be null here.
        return converterSoftwareManager.needsUpdate(targetPeripheral)
    }

    fun disableNfc() {
        // The work proceeds only with a peripheral, Bluetooth on, and the flag changing from true
        // to false, so a second call while NFC is off does nothing.
        if (targetPeripheral != null && isBluetoothEnabled() && isNfcEnabled.compareAndSet(
                true, false
            )
        ) {
            cancelPowerSavingSwitch()
            // The flag is updated before the executor runs the peripheral call, so later calls see
            // the new state at once.
            executor.submit(Runnable { disableNfcOnPeripheral() })
        } else {
            LOG.debug(
                "Ignoring request to disable NFC (targetBlePeripheral=%s, " +
                        "bluetoothEnabled=%s, nfcEnabled=%s)",
                targetPeripheral, isBluetoothEnabled(), isNfcEnabled.get()
            )
        }
    }

    /**
     * Disconnects from the target converter and resets the connection state.
     */
    fun disconnectFromConverter() {
        val converter = targetConverter
        if (converter == null) {
            LOG.debug(
                "Ignoring request to disconnect from converter (targetConverter=%s)",
                converter
            )
            return
        }
        LOG.debug("Handling request to disconnect from %s", converter)
        // The target is cleared before disconnecting so the disconnect callback does not resume
        // scanning.
        targetConverter = null
        bleCentralController.disconnectPeripheral()
        resetConnectionState()

        // During discovery, scanning continues so the listener keeps receiving results.
        if (!hasDiscoveryListener()) stopScanning()
    }

    /**
     * Enables NFC on the target peripheral and schedules the switch to power saving mode.
     *
     * @see [switchToPowerSavingMode]
     */
    fun enableNfc() {
        // The flag flips to true before the peripheral call. A failed enable leaves it true, so
        // the next enableNfc is ignored.
        if (targetPeripheral != null && isBluetoothEnabled() && isNfcEnabled.compareAndSet(
                false, true
            )
        ) {
            // The 30 s power-saving countdown starts when enabling is requested, not when the
            // peripheral confirms it.
            schedulePowerSavingSwitch()
            executor.submit(Runnable { enableNfcOnPeripheral() })
        } else {
            LOG.debug(
                "Ignoring request to enable NFC (targetBlePeripheral=%s, " +
                        "bluetoothEnabled=%s, nfcEnabled=%s)",
                targetPeripheral, isBluetoothEnabled(), isNfcEnabled.get()
            )
        }
    }

    /**
     * Returns the target peripheral, or null if there is none.
     */
    fun getConnectedPeripheral(): BLEPeripheral? {
        return targetPeripheral
    }

    fun estimateUpdateSeconds(): Int {
        return converterSoftwareManager.estimateUpdateSeconds(targetPeripheral)
    }

    fun isConnected(): Boolean {
        return isConnected.get()
    }

    /**
     * Returns whether this is called from the UI thread.
     */
    open fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread == Thread.currentThread()
    }

    /**
     * Stop listening for connections.
     *
     * @see [setConnectionListener]
     */
    fun resetConnectionListener() {
        connectionListener = ConverterCallbacks.NONE
    }

    /**
     * Disable, then re-enable NFC on converter.
     */
    fun resetNfc() {
        // When NFC is already off, the disable step is a no-op and only enabling runs; otherwise
        // the executor runs the disable before the enable.
        disableNfc()
        enableNfc()
    }

    /**
     * Sets the listener for the converter's state and, if requested, notifies it of the current
     * state.
     */
    fun setConnectionListener(
        connectionListener: ConverterCallbacks,
        updateConverterState: Boolean
    ) {
        // The reported state is chosen by priority: NFC on gives connected, connected without NFC
        // gives power saving, and anything else gives disconnected.
        this.connectionListener = connectionListener
        if (updateConverterState) {
            if (isNfcEnabled.get()) {
                LOG.debug("Invoking onConverterConnected()")
                runOnUiThread { connectionListener.onConverterConnected() }
            } else if (isConnected.get()) {
                LOG.debug("Invoking onConverterPowerSavingMode()")
                runOnUiThread { connectionListener.onConverterPowerSavingMode() }
            } else {
                LOG.debug("Invoking onConverterDisconnected()")
                runOnUiThread { connectionListener.onConverterDisconnected() }
            }
        }
    }

    /**
     * Start listening for converters that this BLE connector can connect to.
     *
     * @see [stopDiscovery]
     */
    fun startDiscovery(listener: PeripheralListener) {
        LOG.debug("Starting converter discovery")
        // The list is emptied and published at once on the caller's thread. It then holds only the
        // target peripheral, if there is one.
        discoveryListener = listener
        discoveredConverters = mapOf()
        refreshDiscoveredConverters()
        startScanning()
    }

    fun stopDiscovery() {
        LOG.debug("Stopping converter discovery")
        discoveryListener = PeripheralListener.NONE2
        // This also stops scanning that was still looking for a targetConverter, until something
        // starts it again.
        stopScanning()
        discoveredConverters = mapOf()
    }

    fun updateConverter(): Boolean {
        // NFC is turned off before the update.
        disableNfc()
        // The update runs on the caller's thread with the current, possibly null, peripheral,
        // while disableNfc's own peripheral call is only queued on the executor.
        return converterSoftwareManager.updateConverter(targetPeripheral)
    }

    init {
        // Both callbacks are property initializers declared above this block, so they are already
        // set when they are registered here.
        bleCentralController.registerConnectionCallback(connectionCallback)
        bleCentralController.registerCommunicationCallback(communicationCallback)
    }
}
