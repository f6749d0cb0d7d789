/*
 * Serves as reader-writer and tag probe for a tag reached through a Bluetooth peripheral. EEPROM
 * access and MP command encoding are delegated to an EepromTagAccess created per tag. connectTag
 * must come first, because it sets the lateinit tag and delegate that nearly every other member
 * reads, and it clears the cached tunnel state. Commands travel through the peripheral's MP tunnel
 * under a size limit derived from the tunnel state. That state is probed lazily on the first send
 * and reused until the next connectTag. Version reads and EEPROM reads and writes log how long
 * they took.
 */
package app.gateway

import app.device.config.ProtocolVersion
import app.eeprom.EepromData
import app.mp.FailureMode
import app.mp.MpRequest
import app.mp.MpResponse
import app.mp.NfcReaderWriter
import app.mp.NfcTag
import app.mp.PowerState
import app.mp.TagProbe
import app.mp.TagStatus
import app.mp.TagVendor
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral
import ch.evvarix.nfcapp.devcom.impl.MpOperation
import ch.evvarix.nfcapp.devcom.impl.MpOperations
import ch.ergon.android.util.LogManager
import com.google.common.util.concurrent.Uninterruptibles
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.time.measureTime
import kotlin.time.measureTimedValue

/**
 * Communicates with the MCU of a device via Bluetooth.
 */
class NfcDeviceConnection(private val chipDelegateFactory: TagAccessFactory) : NfcReaderWriter, TagProbe {

    companion object {
        private val log = LogManager.TagLogger(
            NfcDeviceConnection::class.java
        )
    }

    /**
     * Assigned by connectTag; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var nfcChipDelegate: EepromTagAccess
    private lateinit var targetNfcTag: BleNfcTag
    /**
     * Null means the current tag has not been probed yet. probe fills it and connectTag resets it.
     */
    private var tunnelState: TagStatus? = null

    /**
     * Probes only once per connected tag, since probe stores its result; later sends reuse the
     * stored state.
     */
    private fun currentTunnelState(): TagStatus {
        return tunnelState ?: probe()
    }

    private val peripheral: BLEPeripheral
        get() = nfcTag.blePeripheral

    override fun readDataVersion(): ProtocolVersion {
        val versionTime = measureTimedValue {
            nfcChipDelegate.readDeviceVersion()
        }

        log.debug("Reading device version from EEPROM took %s ms", versionTime.duration.inWholeMilliseconds)
        // A null version from the delegate throws NullPointerException here.
        return versionTime.value!!
    }

    override val hasSilenceFlag: Boolean
        get() = nfcChipDelegate.isVerificationRequired()

    override fun reset() {
        nfcChipDelegate.releaseResources()
    }

    /**
     * Blocks the calling thread for 500 ms, ignoring interrupts until the delay ends. It then
     * sends an encoded GET_SERIALNUMBER command as a tunnel test and stores the parsed state. A
     * null reply throws NullPointerException.
     */
    override fun probe(): TagStatus {
        log.debug("Testing MP tunnel state")
        val probeDelay = 500L // Wait before probing the MP tunnel
        Uninterruptibles.sleepUninterruptibly(probeDelay, TimeUnit.MILLISECONDS)

        val probeCommand = nfcChipDelegate.encodeMpCommand(MpOperations.GET_SERIALNUMBER)
        val tunnelStateResponse = peripheral.testMpTunnelState(probeCommand)
        tunnelState = DeviceVersionParser.parseMpTunnelCheckResult(tunnelStateResponse!!)
        log.debug("Completed testing MP tunnel state")

        return tunnelState!!
    }

    @Throws(IOException::class)
    override fun sendRequests(requests: List<MpRequest>, mode: FailureMode): List<MpResponse> {
        // Requests are grouped into batches, but the flattened answers must still line up
        // one-to-one with the original list.
        val batcher = RequestBatcher(nfcChipDelegate)
        val batchedRequests = batcher.batchRequests(requests)



        val results = ArrayList<ByteArray?>()
        try {
            // On the first send after connectTag, this may trigger a probe, adding its 500 ms
            // delay before any batch goes out.
            val maxTunnelCmdSize = nfcChipDelegate.getTunnelCommandLimit(currentTunnelState())

            peripheral.initializeNfcCommunication()
            // Send multiple requests over Bluetooth
            for (requestBatch in batchedRequests) {
                val batchResponses = peripheral.invokeMPCommands(requestBatch, maxTunnelCmdSize)
                results.addAll(batchResponses)
            }
        } catch (ex: IOException) {
            log.warn("Error while invoking MP command over bluetooth: %s", ex.message)

            throw ex
        }
        // Example: 5 requests sent as batches of 3 and 2 must yield 5 answers; 4 answers throws an
        // IOException naming both counts.
        if (results.size != requests.size) {
            val message = java.lang.String.format(
                Locale.US,
                "Received non-matching number of MP answers over Bluetooth (%d requests, %d answers)",
                requests.size, results.size
            )

            throw IOException(message)
        }
        val responses: MutableList<MpResponse> = java.util.ArrayList<MpResponse>(results.size)
        for (resultMpci in results) {
            // A null answer throws NullPointerException here, whereas sendMpCommand maps a null
            // answer to an empty response.
            val response: MpResponse = MpResponse.fromData(resultMpci!!)
            responses.add(response)
        }

        return responses
    }

    @Throws(IOException::class)
    override fun sendMpCommand(mpCommand: MpOperation, parameterBytes: ByteArray, mode: FailureMode): MpResponse {
        // encode command
        val dataToSend = nfcChipDelegate.encodeMpCommand(mpCommand, *parameterBytes.copyOf())
        return try {
            // send command
            val maxTunnelCmdSize = nfcChipDelegate.getTunnelCommandLimit(currentTunnelState())
            // A single command is sent as a one-element tunnel list, and only the first answer is
            // used.
            val answerBytes = peripheral.invokeMPCommands(listOf(dataToSend), maxTunnelCmdSize)[0]
            val data = answerBytes ?: ByteArray(0)
            MpResponse.fromData(data)
        } catch (ex: IOException) {
            log.warn("Error while invoking MP command over bluetooth: %s", ex.message)
            throw ex
        }
    }

    override fun queryProtocol(): PowerState {
        // Always throws; use probe to obtain the tunnel state instead.
        throw UnsupportedOperationException(
            "queryNfcProtocolVersion is not supported. Method testMpTunnelState can be used"
                    + " to check the state of the MP tunnel."
        )
    }

    /**
     * Writes the EEPROM data of the tag associated with this instance of the NfcDeviceConnection.
     * @throws IOException if the tag connection could not be established or the data could not be written.
     */
    @Throws(IOException::class)
    override fun writeEeprom(oldEepromData: EepromData?, newEepromData: EepromData) {
        val writeEepromTime = measureTime {
            nfcChipDelegate.writeEeprom(oldEepromData, newEepromData)
        }
        log.debug("Writing EEPROM data took %s ms", writeEepromTime.inWholeMilliseconds)
    }

    /**
     * Connects to a tag.
     * @param nfcTag The tag to connect to.
     */
    override fun connectTag(nfcTag: NfcTag) {
        // Any tag that is not a BleNfcTag fails this cast with ClassCastException.
        targetNfcTag = nfcTag as BleNfcTag
        // A fresh delegate for each tag. Clearing tunnelState forces a new probe before the next
        // send.
        nfcChipDelegate = chipDelegateFactory.createAccessor(nfcTag)
        tunnelState = null
    }

    override val nfcTag: BleNfcTag
        get() = targetNfcTag

    /**
     * Uses `nfcChipDelegate` to read EEPROM data.
     *
     */
    @Throws(IOException::class)
    override fun readEeprom(): EepromData {
        val eepromTime = measureTimedValue {
            nfcChipDelegate.readEeprom()
        }
        log.debug("Reading EEPROM data took %s ms", eepromTime.duration.inWholeMilliseconds)
        return eepromTime.value!!
    }

    override val tagVendor: TagVendor?
        get() = if (::targetNfcTag.isInitialized) nfcTag.nfcType else null
}
