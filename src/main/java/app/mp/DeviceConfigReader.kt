/*
 * Reads and writes a device's configuration through an NFC reader/writer, and also through the MP
 * tunnel when that tunnel is open. getDeviceState works out the protocol version, either from
 * tunnel query data at the header offset or straight from the tag. It then gets the serial number,
 * either from the tunnel check or from a filtered EEPROM read, and caches the resulting
 * DeviceState together with the NfcTag it came from. setReaderWriter must be called before any
 * member that touches nfcReaderWriter. I/O, BLE, profile and CRC failures are rethrown as
 * ConfigurationException, whose ErrorRemedy tells the caller how to proceed.
 */
package app.mp

import app.connection.ConfigurationException
import app.connection.ConfigurationException.ErrorRemedy
import app.connection.DeviceMemoryAccess
import app.connection.DeviceState
import app.device.config.DeviceFeature
import app.device.config.DeviceConfiguration
import app.device.config.ProtocolVersion
import app.display.ChangeSetFlag
import app.eeprom.dumpLines
import at.cisc.gatewaycommunicationlibrary.acl.exception.BLECommunicationException
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DeviceProperty
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import ch.evvarix.nfcapp.profile.UnsupportedDeviceException
import ch.ergon.android.util.ByteUtils
import ch.ergon.android.util.LogManager
import ch.ergon.android.util.Stopwatch
import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * mpTunnelHelper supplies the tunnel connection state and serial number reads;
 * mpTunnelReaderWriter reads and writes memory blocks and properties through the tunnel.
 */
class DeviceConfigReader(private val mpTunnelHelper: DeviceConnector,
                         private val configFactory: ConfigurationFactory,
                         private val mpTunnelReaderWriter: DeviceMemoryAccess) {

    companion object {
        private val log = LogManager.TagLogger(DeviceConfigReader::class.java)
    }

    /**
     * Lateinit: any member that uses it before setReaderWriter throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nfcReaderWriter: NfcReaderWriter

    /**
     * Last state built by getDeviceState, paired with its tag; null when nothing has been read
     * yet, or after expiry or clearing.
     */
    private var cachedState: CachedDeviceState? = null

    val tagVendor: TagVendor?
        get() = nfcReaderWriter.tagVendor

    /**
     * Makes the next getDeviceState query the device again instead of reusing the cache.
     */
    fun clearCachedDeviceState() {
        if (cachedState != null) {
            log.debug("Clearing previously cached device state")
            cachedState = null
        }
    }

    /**
     * Builds a configuration for the given version and stamps it with metadata from the connected
     * tag. A missing tag or UID gives UNSUPPORTED_TAG, I/O errors give TRY_AGAIN, and a profile
     * the device doesn't support gives PROFILE_MISMATCH.
     */
    @Throws(ConfigurationException::class)
    fun createConfiguration(mpTunnelState: TagLockState, deviceVersion: ProtocolVersion): DeviceConfiguration {
        try {
            val configuration = configFactory.createConfigurationForVersion(deviceVersion)
            val nfcTag = nfcReaderWriter.nfcTag
            val tagId = nfcTag?.tagId ?: throw ConfigurationException("UID of tag is undefined", ErrorRemedy.UNSUPPORTED_TAG)
            // The silence flag is the only feature added here; the interface's hasSilenceFlag
            // defaults to false.
            val flags = when {
                nfcReaderWriter.hasSilenceFlag -> setOf(DeviceFeature.NFC_SILENCE_FLAG)
                else -> emptySet()
            }
            configFactory.applyMetaData(configuration, mpTunnelState, tagId, nfcReaderWriter.tagVendor, flags)
            return configuration
        } catch (e: IOException) {
            throw ConfigurationException(e, ErrorRemedy.TRY_AGAIN)
        } catch (e: UnsupportedDeviceException) {
            throw ConfigurationException(e, ErrorRemedy.PROFILE_MISMATCH)
        }
    }

    /**
     * Read the MP data version from the device.
     * @throws IOException tag is disconnected or any other error occurs
     */
    @Throws(IOException::class)
    fun readDeviceVersion(tunnelCheckResult: TagStatus): ProtocolVersion {
        val queryResult = tunnelCheckResult.tag
        // The tunnel path needs both a header offset and an open tunnel; if either is missing, the
        // tag itself is asked for the version.
        return (if (queryResult.headerOffset != null && tunnelCheckResult.state.isOpen()) {
            // general case if MP query data available
            parseDataVersion(queryResult)
        } else {
            nfcReaderWriter.readDataVersion()
        }).also { version ->
            if (version.headerVersion == 0) {
                throw FormattedArgumentException("Device has uninitialized EEPROM. DHV 0x%02X ", version.headerVersion)
            }
        }
    }

    /**
     * Read MP data version via the MP tunnel at the header offset of the protocol query result.
     */
    @Throws(DeviceException::class)
    private fun parseDataVersion(protocolQueryResult: PowerState): ProtocolVersion {
        // readDeviceVersion checks the offset for null before calling, so the !! holds on that
        // path.
        val headerOffset = protocolQueryResult.headerOffset!!
        val bytes = mpTunnelReaderWriter.readMemoryBlock(headerOffset, 4, false)
        if (bytes.size != 4) {
            throw DeviceException("Invalid result on data version query via MP tunnel!")
        }
        // The first byte is the header version; zeroing it lets the remaining three bytes form a
        // big-endian data version. Example: 02 00 01 05 gives header 2 and data version 0x000105 =
        // 261.
        val headerVersion = bytes[0]
        bytes[0] = 0
        val dataVersion = ByteBuffer.wrap(bytes).int
        val protocolVersion = protocolQueryResult.protocolVersion
        // The 0xFF mask reads the header byte as unsigned, so byte 0x81 becomes 129, not -127.
        return ProtocolVersion(protocolVersion, headerVersion.toInt() and 0xFF, dataVersion)
    }

    /**
     * Takes the sequence number from the configuration on the device when one is known, otherwise
     * from the one being written, and stores it plus one. Example: 41 on the device becomes 42 in
     * configToWrite, marked dirty only if the value changed.
     */
    private fun incrementWriteSequence(configOnDevice: DeviceConfiguration?, configToWrite: DeviceConfiguration) {
        val sequenceNumber = configOnDevice?.getProperty("NfcMobileAppWriteSequenceNumber")
                ?: configToWrite.getProperty("NfcMobileAppWriteSequenceNumber")
        configToWrite.setProperty("NfcMobileAppWriteSequenceNumber", (sequenceNumber as BigDecimal).add(BigDecimal.ONE), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
    }

    /**
     * Both tags have a zero UID, so the UID can't tell devices apart; instead the serial number
     * read through the tunnel is compared with the cached one. This needs the tunnel to have been
     * OPEN and a serial number to be known. Any exception while reading gives false, so the caller
     * re-reads the full state.
     */
    private fun isPoweredPanasonicSameDevice(previousDeviceState: DeviceState,
                                             previousNfcTag: NfcTag, currentNfcTag: NfcTag): Boolean {
        var sameDevice = false
        if (previousDeviceState.tunnelStatus == TagLockState.OPEN && previousDeviceState.serialNumber != null &&
                previousNfcTag.hasZeroId() && currentNfcTag.hasZeroId()) {
            try {
                val number = mpTunnelHelper.readSerialNumber()
                sameDevice = previousDeviceState.serialNumber == number
            } catch (e: Exception) {
                log.debug("Reading serial number over MP tunnel failed, when checking for powered Panasonic device (%s)", e)
            }
        }
        return sameDevice
    }

    /**
     * True only when the profile defines MockClosedCrc and its value equals CrcUtil.filler read as
     * an unsigned big-endian integer (BigInteger signum 1).
     */
    private fun isInterruptedUpdate(configuration: DeviceConfiguration): Boolean {
        if (configuration.profile.hasPropertyWithName("MockClosedCrc")) {
            val mockClosedCrc = configuration.getProperty("MockClosedCrc")
            return (mockClosedCrc == BigDecimal(BigInteger(1, CrcUtil.filler)))
        }
        return false
    }

    /**
     * Does nothing when the configuration doesn't match the filter. Otherwise it loads the whole
     * EEPROM into configuration.state, and throws ErrorStatusException for a CRC failure or an
     * interrupted update.
     */
    @Throws(ErrorStatusException::class, ConfigurationException::class)
    private fun readConfigFromEeprom(configuration: DeviceConfiguration,
                                     deviceVersion: ProtocolVersion, withFilter: DevicePropertyFilter) {
        if (configuration.matches(withFilter)) {
            log.debug("Reading configuration with version %s from device EEPROM...", deviceVersion)
            val stopwatch = Stopwatch.newStopwatch()
            try {
                val eepromData = nfcReaderWriter.readEeprom()
                stopwatch.stop()
                // The state is assigned before the interrupted-update check, because that check
                // reads MockClosedCrc from this state.
                configuration.state = eepromData
                // Guarding with isEnabled avoids building the dump lines when logging is off.
                if (log.isEnabled) {
                    for (line in eepromData.dumpLines()) {
                        log.debug(line)
                    }
                    log.debug("Successfully read configuration from EEPROM in %s ms: %s",
                            stopwatch.elapsed(TimeUnit.MILLISECONDS), configuration.label)
                }
                if (isInterruptedUpdate(configuration)) {
                    val message = "Value of MockClosedCrc is 0x" +
                            ByteUtils.encodeHex(CrcUtil.filler) +
                            ". Device was interrupted while updating internal memory and must be powered on."
                    log.warn(message)
                    throw ErrorStatusException(configuration, EepromCrcException(eepromData, message))
                }
            } catch (e: EepromCrcException) {
                stopwatch.stop()
                // Even with a bad CRC the bytes are kept, so the configuration inside
                // ErrorStatusException still carries values such as the serial number that
                // getDeviceState falls back on.
                configuration.state = e.eepromData
                if (log.isEnabled) {
                    log.debug("Read configuration with invalid CRC from EEPROM in %s ms: %s",
                            stopwatch.elapsed(TimeUnit.MILLISECONDS), configuration.label)
                }
                throw ErrorStatusException(configuration, e)
            } catch (e: BLECommunicationException) {
                // BLE failures get their own remedy; any other IOException is mapped to TRY_AGAIN
                // below.
                throw ConfigurationException(e, ErrorRemedy.BLE_COMMUNICATION_ERROR)
            } catch (e: IOException) {
                throw ConfigurationException(e, ErrorRemedy.TRY_AGAIN)
            }
        }
    }

    /**
     * Predicate that getDeviceState wraps in a DevicePropertyFilter for its serial-number read.
     */
    private fun isMpSerialNumberProperty(p: DeviceProperty): Boolean {
        return p.name == "DeviceMpSerialNumber"
    }

    /**
     * newConfiguration.state must already be set. The previous EEPROM data, or null when no
     * configuration on the device is known, is passed along with it.
     */
    private fun writeEeprom(oldConfiguration: DeviceConfiguration?, newConfiguration: DeviceConfiguration) {
        val newEepromData = newConfiguration.state!!
        val oldEepromData = oldConfiguration?.state
        try {
            nfcReaderWriter.writeEeprom(oldEepromData, newEepromData)
        } catch (e: BLECommunicationException) {
            throw ConfigurationException(e, ErrorRemedy.BLE_COMMUNICATION_ERROR)
        } catch (e: IOException) {
            throw ConfigurationException(e, ErrorRemedy.TRY_AGAIN)
        }
    }

    /**
     * The remedy for a CRC failure depends on power: with an accessible tunnel the device is
     * powered, so the caller is told to retry; otherwise power must be turned on.
     */
    fun readConfiguration(configuration: DeviceConfiguration,
                          deviceState: DeviceState, readPropertyFilter: DevicePropertyFilter) {
        try {
            readConfigFromEeprom(configuration, deviceState.deviceVersion, readPropertyFilter)
        } catch (e: ErrorStatusException) {
            if (deviceState.tunnelStatus.isAccessible()) {
                throw ConfigurationException("Invalid CRC on powered device: possibly interrupted firmware " +
                        "during update. Try again.", e, ErrorRemedy.TRY_AGAIN)
            } else {
                throw ConfigurationException("Invalid CRC on unpowered device: must power on device for automatic " +
                        "reinitialization or fix EEPROM data with NFC " +
                        "writer software.", e, ErrorRemedy.TURN_POWER_ON)
            }
        }
    }

    /**
     * Does nothing unless the tunnel is open; the cached serial number is passed along to the
     * tunnel reader.
     */
    fun readViaMpTunnel(configuration: DeviceConfiguration,
                        propertyFilter: DevicePropertyFilter, deviceState: DeviceState) {
        if (deviceState.tunnelStatus.isOpen()) {
            mpTunnelReaderWriter.readConfigurationForDevice(configuration, propertyFilter, deviceState.serialNumber)
            log.debug("Successfully read from MpTunnel: $configuration")
        }
    }

    /**
     * Before querying the device, the cache is checked in this order: an expired entry is dropped;
     * the same tag object is reused; a non-zero UID matching the cached tag is reused; a zero-UID
     * powered device with the same serial number is reused. Each reuse restarts the stopwatch, so
     * reads at 0 s, 8 s and 16 s all hit the cache, while a gap of more than 10 s forces a new
     * query.
     */
    fun getDeviceState(): DeviceState {
        val nfcTag = nfcReaderWriter.nfcTag ?:
                throw ConfigurationException("Not connected to a tag", ErrorRemedy.UNSUPPORTED_TAG)
        val cached = cachedState
        if (cached != null) {
            if (cached.isExpired) {
                log.debug("Previously read device state has expired")
                cachedState = null
            } else if (cached.nfcTag === nfcTag) {
                log.debug("Reusing device state used %s ms ago while still being connected to same NFC tag", cached.elapsed(TimeUnit.MILLISECONDS))
                cached.newStopwatch()
                return cached.deviceState
            } else if (!nfcTag.hasZeroId() && nfcTag.isSameTag(cached.nfcTag)) {
                log.debug("Reusing device state used %s ms ago on reconnect to NFC tag with same UUID", cached.elapsed(TimeUnit.MILLISECONDS))
                cached.newStopwatch()
                return cached.deviceState
            } else if (isPoweredPanasonicSameDevice(cached.deviceState, cached.nfcTag, nfcTag)) {
                // Adopting the new tag lets the next call match it by identity.
                cached.nfcTag = nfcTag
                log.debug("Reusing device state used %s ms ago on reconnect to same powered VAV-compact device", cached.elapsed(TimeUnit.MILLISECONDS))
                cached.newStopwatch()
                return cached.deviceState
            }
        }

        val stopwatch = Stopwatch.newStopwatch()
        val tunnelCheckResult = mpTunnelHelper.connectionState
        log.debug("Testing MP tunnel state took %s ms", stopwatch.elapsed(TimeUnit.MILLISECONDS))
        var crcState = DeviceState.EepromCrcState.UNKNOWN
        var configuration: DeviceConfiguration? = null
        val deviceVersion: ProtocolVersion
        var serialNumber: SerialNumber? = null
        try {
            deviceVersion = readDeviceVersion(tunnelCheckResult!!)
            // When the tunnel already gives a serial number, no EEPROM read happens and crcState
            // stays UNKNOWN.
            serialNumber = tunnelCheckResult.serialNumber.orNull()
            if (serialNumber == null) {
                val mpTunnelState = tunnelCheckResult.state
                configuration = createConfiguration(mpTunnelState, deviceVersion)
                try {
                    readConfigFromEeprom(configuration, deviceVersion, DevicePropertyFilter { property -> isMpSerialNumberProperty(property) })
                    // VALID is set whenever readConfigFromEeprom returns without throwing.
                    crcState = DeviceState.EepromCrcState.VALID
                    serialNumber = configuration.serialNumber
                } catch (e: ErrorStatusException) {
                    log.warn("Invalid CRC, continue with serial number from unverified configuration")
                    serialNumber = e.status.serialNumber
                    crcState = DeviceState.EepromCrcState.INVALID
                    // The unverified configuration is dropped so DeviceState never carries it;
                    // only its serial number is kept.
                    configuration = null
                }

            }
        } catch (e: FormattedArgumentException) {
            throw ConfigurationException(e, ErrorRemedy.EEPROM_UNINITIALIZED)
        } catch (e: ConfigurationException) {
            // Passed through unchanged to keep the remedy already chosen by createConfiguration or
            // readConfigFromEeprom.
            throw e
        } catch (e: BLECommunicationException) {
            throw ConfigurationException(e, ErrorRemedy.BLE_COMMUNICATION_ERROR)
        } catch (e: IOException) {
            throw ConfigurationException(e, ErrorRemedy.TRY_AGAIN)
        }

        log.debug("Target device has serial number %s", serialNumber)

        val tagVendor = nfcReaderWriter.tagVendor
        val deviceState = DeviceState(deviceVersion, serialNumber, configuration, tunnelCheckResult, crcState, tagVendor)
        // Every freshly built state replaces the cache, paired with the current tag.
        cachedState = CachedDeviceState(deviceState, nfcTag)
        return deviceState
    }

    /**
     * Must be called before any other member that uses the reader/writer.
     */
    fun setReaderWriter(nfcReaderWriter: NfcReaderWriter) {
        this.nfcReaderWriter = nfcReaderWriter
    }

    fun disconnect() {
        // The interface's reset is a no-op unless the implementation overrides it.
        nfcReaderWriter.reset()
    }

    /**
     * Invalid configurations are skipped without error. For valid ones, the sequence number is
     * incremented before writing, so the new value is part of the written EEPROM data.
     */
    fun writeConfiguration(configOnDevice: DeviceConfiguration?, configToWrite: DeviceConfiguration) {
        if (configToWrite.isValid) {
            incrementWriteSequence(configOnDevice, configToWrite)
            if (log.isEnabled) {
                log.debug("Writing configuration to EEPROM: %s", configToWrite.label)
            }
            writeEeprom(configOnDevice, configToWrite)
        }
    }

    fun writeViaMpTunnel(configToWrite: DeviceConfiguration,
                         propertyFilter: DevicePropertyFilter, deviceState: DeviceState) {
        // Does nothing unless the tunnel is open.
        if (deviceState.tunnelStatus.isOpen()) {
            mpTunnelReaderWriter.writeConfigurationProperties(configToWrite, propertyFilter)
        }
    }

    /**
     * Store data to avoid unnecessary communication when only reading the state.
     */
    class CachedDeviceState internal constructor(val deviceState: DeviceState, var nfcTag: NfcTag) {

        /**
         * Starts running when the entry is created; reset on each reuse through newStopwatch.
         */
        private val stopwatch = Stopwatch.newStopwatch()

        val isExpired: Boolean
            get() {
                // Expires only strictly after 10,000 ms: at exactly 10,000 ms the entry is still
                // valid.
                return stopwatch.elapsed(TimeUnit.MILLISECONDS) > 10000// ms
            }

        internal fun elapsed(timeUnit: TimeUnit): Long {
            return stopwatch.elapsed(timeUnit)
        }

        internal fun newStopwatch(): Stopwatch {
            // Restarts the measured time from zero, extending the entry's lifetime.
            return stopwatch.reset().start()
        }
    }
}
