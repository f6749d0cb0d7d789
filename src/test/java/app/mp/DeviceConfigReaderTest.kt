/*
 * Drives DeviceConfigReader through the chain the scan builds. A simulated device's intent becomes
 * a tag, TagSessionSelector picks a channel and connects it, and the reader, fed by a
 * DeviceConnector, derives the device state and then fills a configuration. Every test starts from
 * the same sealed EEPROM image and changes only the power, the tunnel lock, the serial or one
 * byte. Each assertion then shows how that one input moves the tunnel status, the CRC state, the
 * serial source or the error remedy.
 */
package app.mp

import app.connection.ConfigurationException
import app.connection.ConfigurationException.ErrorRemedy
import app.connection.DeviceMemoryAccess
import app.connection.DeviceState
import app.connection.NfcSettings
import app.device.config.DeviceConfiguration
import app.gateway.NfcDeviceConnection
import app.gateway.TagAccessFactory
import app.nfca.SpecialNfcAChannel
import app.nxp.NxpReaderWriter
import app.providers.NfcAChannel
import app.reader.NfcReader
import app.release.ReleaseCodeRegistry
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import desfire.DesfireCardAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.math.BigDecimal

/**
 * The device state (MP tunnel, version, serial number) and the configuration read as the scan
 * does it: tag -> TagSessionSelector's channel -> DeviceConnector / DeviceConfigReader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class DeviceConfigReaderTest {

    private val settings = NfcTestDoubles.settings
    private val releaseCodes = NfcTestDoubles.releaseCodes
    private val noTunnelMemory = NfcTestDoubles.noTunnelMemory

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124)
    private val tunnel = MpRequestTunnel()
    private val selector = TagSessionSelector(NfcReader(tunnel), NfcAChannel(tunnel), SpecialNfcAChannel(tunnel),
        NfcDeviceConnection(TagAccessFactory(NxpReaderWriter())), DesfireCardAdapter(tunnel))
    /**
     * Set in setUp, after the EEPROM is prepared, from the running Robolectric application's
     * profiles.
     */
    private lateinit var reader: DeviceConfigReader

    @Before
    fun setUp() {
        // Same layout as DeviceReadWriteTest: the data version header at 0x1C, the serial bytes at
        // 0x30 and Vmax at 0x6A as big-endian 0x04B0 = 1200. sealBlock then writes the CRC, so any
        // later poke leaves it stale.
        device.poke(0x1C, 1, 0, 0, 1)
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        device.poke(0x6A, 0x04, 0xB0)
        device.sealBlock(0x1C, 124)
        val app = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
        val connector = DeviceConnector(selector, MpPropertyAccessor(PropertyEncoder(), MpLoginResolver(releaseCodes, settings), settings), settings)
        reader = DeviceConfigReader(connector, ConfigurationFactory(app, app.profiles), noTunnelMemory)
    }

    /**
     * Order matters: the tag is connected before selection, and the chosen channel connects to the
     * tag and is handed to the reader before getDeviceState asks it anything.
     */
    private fun discover(): DeviceState {
        val tag = IntentTagFactory().fromIntent(device.discoveredIntent())
        tag.connect()
        selector.selectChannel(tag)
        selector.get().connectTag(tag)
        reader.setReaderWriter(selector.get())
        return reader.getDeviceState()
    }

    @Test
    fun unpoweredDeviceIsReadFromItsEeprom() {
        val state = discover()
        assertEquals(TagLockState.OFFLINE, state.tunnelStatus)
        assertEquals(DeviceState.EepromCrcState.VALID, state.eepromCrcState)
        assertEquals(SerialNumber.parse("1122-3344-5566-7788"), state.serialNumber)
        // The configuration follows the state's tunnel status and device version, so the state
        // must be read first.
        val configuration = reader.createConfiguration(state.tunnelStatus, state.deviceVersion)
        reader.readConfiguration(configuration, state, DevicePropertyFilter.ALL_PROPERTIES)
        assertEquals(BigDecimal(1200), configuration.getProperty("Vmax"))
    }

    @Test
    fun poweredDeviceOpensTheTunnelAndGivesItsSerialOverMp() {
        // With power the tunnel opens and the serial comes over MP, so it differs from the
        // 1122-... bytes still in the EEPROM.
        device.setPowerCode(1)
        device.setSerialNumber(1, 2, 3, 4, 5, 6, 7, 8)
        val state = discover()
        assertEquals(TagLockState.OPEN, state.tunnelStatus)
        assertEquals(SerialNumber.parse("0102-0304-0506-0708"), state.serialNumber)
        // The details hold the ASCII bytes of the text as upper-case hex, so '0' becomes 30 and
        // '-' becomes 2D.
        assertEquals("0102-0304".toByteArray().joinToString("") { String.format("%02X", it) },
            state.tunnelCheckResult!!.details.get().toString())
    }

    @Test
    fun lockedTunnelIsReported() {
        device.setPowerCode(1)
        device.setTunnelLocked(true)
        assertEquals(TagLockState.LOCKED, discover().tunnelStatus)
    }

    @Test
    fun crcErrorOnUnpoweredDeviceAsksToPowerItOn() {
        // Overwrites the first Vmax byte after sealing, so the stored CRC no longer matches; Vmax
        // now reads 0x05B0 = 1456.
        device.poke(0x6A, 0x05)
        val state = discover()
        assertEquals(DeviceState.EepromCrcState.INVALID, state.eepromCrcState)
        val configuration = reader.createConfiguration(state.tunnelStatus, state.deviceVersion)
        val e = assertThrows(ConfigurationException::class.java) {
            reader.readConfiguration(configuration, state, DevicePropertyFilter.ALL_PROPERTIES)
        }
        assertEquals(ErrorRemedy.TURN_POWER_ON, e.hint)
        // The exception does not undo the read: the configuration already holds the unverified
        // value from the EEPROM.
        assertEquals(BigDecimal(0x05B0), configuration.getProperty("Vmax"))
    }
}
