/*
 * Runs reads and writes through NfcConnectionManager as NfcTestDoubles.session wires it, from a
 * discovered tag intent to a configuration. setUp writes and seals the same EEPROM image as the
 * other NFC tests. Each failure test then changes one thing, such as the tag's manufacturer byte,
 * the data version with a fresh seal, or a byte after sealing, and checks the ErrorRemedy it maps
 * to. The write tests check the device memory as well as what the session reports.
 */
package app.mp

import app.connection.CloudEventLoggingSettings
import app.connection.ConfigurationException
import app.connection.ConfigurationException.ErrorRemedy
import app.connection.ConfigurationValidator
import app.display.ChangeSetFlag
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter.Factory.ALL_PROPERTIES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.math.BigDecimal

/**
 * A read and a write as the app runs them: the tag intent to NfcConnectionManager (the NfcDeviceSession),
 * which connects the channel TagSessionSelector picks and runs its operations through DeviceConfigReader.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class NfcConnectionManagerTest {

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124)
    private lateinit var session: NfcConnectionManager

    @Before
    fun setUp() {
        device.poke(0x1C, 1, 0, 0, 1)
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        device.poke(0x6A, 0x04, 0xB0)
        device.poke(0x6E, 3)
        device.sealBlock(0x1C, 124)
        // Each test gets a session whose tag is already discovered; a test that needs another
        // device replaces it.
        session = connect(device)
    }

    private fun connect(device: SimulatedNfcDevice) = NfcTestDoubles.session(device)

    /**
     * Returns the exception so the caller can check its hint.
     */
    private fun readFails() = assertThrows(ConfigurationException::class.java) {
        session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
    }

    @Test
    fun discoveredTagIsReadIntoItsConfiguration() {
        val configuration = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        assertEquals("PROFILE_DDV_01_000001.xml", configuration.profile.name)
        assertEquals(SerialNumber.parse("1122-3344-5566-7788"), configuration.serialNumber)
        assertEquals(BigDecimal(1200), configuration.getProperty("Vmax"))
        assertEquals(BigDecimal(3), configuration.getProperty("ControlMode"))
    }

    @Test
    fun changedValueIsWrittenAndReadBackFromTheDevice() {
        // the session hands out the configuration of its cached device state: the editor works on a copy
        val toWrite = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled).copy()
        toWrite.setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        val written = session.writeAndVerifyConfiguration(toWrite, ConfigurationValidator.createDefault(),
            ALL_PROPERTIES, ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        assertEquals(BigDecimal(1500), written.getProperty("Vmax"))
        // The written configuration also carries NfcMobileAppWriteSequenceNumber 1, set by the
        // write and not by the test.
        assertEquals(BigDecimal(1), written.getProperty("NfcMobileAppWriteSequenceNumber"))
        session.disconnect()
        // The value must survive a disconnect and a fresh read.
        val readBack = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        assertEquals(BigDecimal(1500), readBack.getProperty("Vmax"))
        assertEquals(BigDecimal(3), readBack.getProperty("ControlMode"))
    }

    @Test
    fun tagLostDuringWriteLeavesTheDeviceUnchangedAndAsksToTryAgain() {
        val toWrite = session.readConfiguration(ALL_PROPERTIES, CloudEventLoggingSettings.disabled).copy()
        toWrite.setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        device.loseTagAfter(0)
        val e = assertThrows(ConfigurationException::class.java) {
            session.writeAndVerifyConfiguration(toWrite, ConfigurationValidator.createDefault(),
                ALL_PROPERTIES, ALL_PROPERTIES, CloudEventLoggingSettings.disabled)
        }
        assertEquals(ErrorRemedy.TRY_AGAIN, e.hint)
        // Vmax still reads 0x04 0xB0 = 1200, so the failed write left no partial change.
        assertEquals(listOf(0x04, 0xB0), device.peek(0x6A, 2).map { it.toInt() and 0xFF })
    }

    @Test
    fun unsupportedTagIsReported() {
        // Manufacturer byte 0x12 gets an UnsupportedTagChannel (see TagSessionSelectorTest), and
        // its first operation fails.
        session = connect(SimulatedNfcDevice(byteArrayOf(0x12, 1, 2, 3, 4, 5, 6), 8, 16))
        assertEquals(ErrorRemedy.UNSUPPORTED_TAG, readFails().hint)
    }

    @Test
    fun deviceTypeWithoutProfileIsReported() {
        // Only the version byte changes and the block is sealed again, so the CRC stays valid and
        // the failure comes from the profile lookup.
        device.poke(0x1C, 1, 0, 0, 0x63) // data version 0x63: no profile for it
        device.sealBlock(0x1C, 124)
        assertEquals(ErrorRemedy.PROFILE_MISMATCH, readFails().hint)
    }

    @Test
    fun crcErrorOnUnpoweredDeviceAsksToPowerItOn() {
        // Not resealed: the stale CRC on an unpowered device maps to TURN_POWER_ON.
        device.poke(0x6A, 0x05)
        assertEquals(ErrorRemedy.TURN_POWER_ON, readFails().hint)
    }
}
