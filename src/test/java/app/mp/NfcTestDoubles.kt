/*
 * Supplies the fixed collaborators the NFC tests share and builds a full NfcConnectionManager
 * around a simulated device. Every setting is off or null and every release-code check answers no,
 * so the scan path runs with no power check, no tunnel settings and no release codes. session
 * wires one MpRequestTunnel into all tag channels. It shares the selector between the connector
 * and the manager, and the property accessor between the connector and the tunnel accessor, then
 * delivers the device's intent.
 */
package app.mp

import app.connection.DeviceMemoryAccess
import app.connection.NfcSettings
import app.device.config.DeviceConfiguration
import app.gateway.NfcDeviceConnection
import app.gateway.TagAccessFactory
import app.maintenance.ActuatorMaintenance
import app.nfca.SpecialNfcAChannel
import app.nxp.NxpReaderWriter
import app.providers.NfcAChannel
import app.reader.NfcReader
import app.release.ReleaseCodeRegistry
import ch.evvarix.nfcapp.analytics.AssistantEventLogEventHandler
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import desfire.DesfireCardAdapter
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import standin.SimulatedNfcDevice

/** The settings, release codes and tunnel memory the NFC tests build the scan path with. */
object NfcTestDoubles {
    val settings = object : NfcSettings {
        override val isContinueAfterErrorsEnabled = false
        override val isPowerCheckEnabled = false
        override val bluetoothConverter = null
        override val isDebugEnabled = false
        override val tunnelSettings = null
    }
    val releaseCodes = object : ReleaseCodeRegistry {
        // No registry entry, so every device counts as not released and not unlocked.
        override fun findEntry(configuration: DeviceConfiguration): Set<String>? = null
        override fun hasValidReleaseCode(configuration: DeviceConfiguration) = false
        override fun isReleased(configuration: DeviceConfiguration) = false
        override fun isUnlocked(configuration: DeviceConfiguration) = false
    }
    /** Reached only over an open MP tunnel with a header offset; not on the simulated devices the tests read. */
    val noTunnelMemory = object : DeviceMemoryAccess {
        override fun writeConfigurationProperties(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter) = throw UnsupportedOperationException()
        // Reading does nothing, so the configuration stays as it was; writing and block reads
        // throw.
        override fun readConfigurationForDevice(config: DeviceConfiguration, propertyFilter: DevicePropertyFilter, serialNumber: SerialNumber?) {}
        override fun readMemoryBlock(modelPoolId: Int, length: Int, logoutBeforeRead: Boolean) = throw UnsupportedOperationException()
    }

    /** The NFC session as the app component builds it, with the device's tag discovered. */
    fun session(device: SimulatedNfcDevice): NfcConnectionManager {
        val app = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
        val tunnel = MpRequestTunnel()
        val selector = TagSessionSelector(NfcReader(tunnel), NfcAChannel(tunnel), SpecialNfcAChannel(tunnel),
            NfcDeviceConnection(TagAccessFactory(NxpReaderWriter())), DesfireCardAdapter(tunnel))
        val accessor = MpPropertyAccessor(PropertyEncoder(), MpLoginResolver(releaseCodes, settings), settings)
        val connector = DeviceConnector(selector, accessor, settings)
        val session = NfcConnectionManager(IntentTagFactory(), object : AssistantEventLogEventHandler {}, selector,
            DeviceConfigReader(connector, ConfigurationFactory(app, app.profiles),
                MpTunnelAccessor(connector, accessor, ActuatorMaintenance(), settings)), settings)
        // Fails at once if the manager does not accept the device's intent.
        assertTrue(session.handleIntent(device.discoveredIntent()))
        return session
    }
}
