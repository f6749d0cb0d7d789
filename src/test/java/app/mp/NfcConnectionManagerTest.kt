package app.mp

import app.connection.CloudEventLoggingSettings
import app.connection.DeviceMemoryAccess
import app.connection.NfcSettings
import app.device.config.DeviceConfiguration
import app.gateway.NfcDeviceConnection
import app.gateway.TagAccessFactory
import app.nfca.SpecialNfcAChannel
import app.nxp.NxpReaderWriter
import app.providers.NfcAChannel
import app.reader.NfcReader
import app.release.ReleaseCodeRegistry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import desfire.DesfireCardAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.math.BigDecimal

/**
 * A read as the app runs it: the tag intent to NfcConnectionManager (the NfcDeviceSession),
 * which connects the channel TagSessionSelector picks and runs its operations through DeviceConfigReader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class NfcConnectionManagerTest {

    private val settings = object : NfcSettings {
        override val isLoggingEnabled = false
        override val isPowerCheckEnabled = false
        override val eepromCrcCache = null
        override val isDebugEnabled = false
        override val tunnelSettings = null
    }
    private val releaseCodes = object : ReleaseCodeRegistry {
        override fun findEntry(configuration: DeviceConfiguration): Set<String>? = null
        override fun hasValidReleaseCode(configuration: DeviceConfiguration) = false
        override fun isReleased(configuration: DeviceConfiguration) = false
        override fun isUnlocked(configuration: DeviceConfiguration) = false
    }
    /** Reached only over an open MP tunnel with a header offset; not on this unpowered device. */
    private val noTunnelMemory = object : DeviceMemoryAccess {
        override fun writeConfigurationProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter) = throw UnsupportedOperationException()
        override fun writeConfigurationForDevice(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber?) {}
        override fun readMemoryBlock(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean) = throw UnsupportedOperationException()
    }

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124)
    private lateinit var session: NfcConnectionManager

    @Before
    fun setUp() {
        device.poke(0x1C, 1, 0, 0, 1)
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        device.poke(0x6A, 0x04, 0xB0)
        device.poke(0x6E, 3)
        device.sealBlock(0x1C, 124)
        val app = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
        val tunnel = MpRequestTunnel()
        val selector = TagSessionSelector(NfcReader(tunnel), NfcAChannel(tunnel), SpecialNfcAChannel(tunnel),
            NfcDeviceConnection(TagAccessFactory(NxpReaderWriter())), DesfireCardAdapter(tunnel))
        val connector = DeviceConnector(selector, MpPropertyAccessor(PropertyEncoder(), MpLoginResolver(releaseCodes, settings), settings), settings)
        session = NfcConnectionManager(IntentTagFactory(), object : AssistantEventLogEventHandler {}, selector,
            DeviceConfigReader(connector, ConfigurationFactory(app, app.profiles), noTunnelMemory), settings)
        assertTrue(session.handleIntent(device.discoveredIntent()))
    }

    @Test
    fun discoveredTagIsReadIntoItsConfiguration() {
        val configuration = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        assertEquals("PROFILE_DDV_01_000001.xml", configuration.profile.name)
        assertEquals(SerialNumber.parse("1122-3344-5566-7788"), configuration.serialNumber)
        assertEquals(BigDecimal(1200), configuration.getProperty("Vmax"))
        assertEquals(BigDecimal(3), configuration.getProperty("ControlMode"))
    }
}
