/*
 * Reads a simulated device into a configuration of the built-in profile and writes changes back
 * over NfcAChannel. App supplies the profiles and the injector that gives configurations their
 * collaborators. discoverTag writes and seals an EEPROM image and connects a channel. read() then
 * takes the data version to choose a profile, checks that the device is unpowered, applies the tag
 * metadata and loads the EEPROM into the configuration's state. The write test hands two such
 * reads to writeEeprom, and the validator test checks a configuration against a state of another
 * version and one of the device's own.
 */
package app.mp

import android.app.Application
import android.net.Uri
import app.connection.ConfigurationException
import app.connection.ConfigurationValidator
import app.connection.DeviceState
import app.device.config.DeviceConfiguration
import app.device.config.ProtocolVersion
import app.display.ChangeSetFlag
import app.factory.DataBlockFactory
import app.providers.NfcAChannel
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.raw.SerialNumber
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.DeviceProfileFactory
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.ProfilePropertyNames
import ch.evvarix.nfcapp.profile.XmlParser
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import di.ConfigurationImplInjectorProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.scripting.JavaScriptMetadata
import ch.evvarix.nfcapp.profile.validation.ProfileValidatorFactory
import javax.validation.Validation
import org.robolectric.annotation.Config
import standin.SimulatedNfcDevice
import java.io.FileNotFoundException
import java.math.BigDecimal

/**
 * Reading a device into a configuration of its profile (the built-in profile, data version 1)
 * and writing changed values back, over the NfcA channel to the device stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class DeviceReadWriteTest {

    /** The application's part for configurations: it injects them (as the app component does). */
    class App : Application(), ConfigurationImplInjectorProvider {
        /**
         * Lazy: the profiles are loaded on first access and then shared by the injector and by
         * every ConfigurationFactory built from this application. The validator's JavaScript
         * metadata has no property names and no values.
         */
        val profiles by lazy {
            val registry = UiProfileImportRegistry(UnitResourceMapper(this))
            val validator = ProfileValidatorFactory.newInstance(ProfilePropertyNames(),
                Validation.byDefaultProvider().configure().ignoreXmlConfiguration().buildValidatorFactory(), this,
                object : JavaScriptMetadata {
                    override val propertyNames = emptyList<String>()
                    override fun getMetadataValues(configuration: DeviceConfiguration) = emptyMap<String, Any>()
                }, registry, AssetProfiles(this))
            DeviceProfileFactory(AssetProfiles(this), IntegratedProfilesImpl, XmlParser(), registry, validator)
                .apply { loadDeviceProfiles() }
        }

        /**
         * Fills a configuration's collaborators, including the same lazily built profile factory
         * that ConfigurationFactory is given.
         */
        override val configurationImplInjector = ConfigurationImplInjectorProvider.ConfigurationImplInjector {
            it.byteWrapperFactory = DataBlockFactory()
            it.deviceProfileFactory = profiles
            it.specialPurposeProperties = ProfilePropertyNames()
            it.context = this
        }
    }

    /**
     * Serves profile files from the app's assets under profiles/. Only built-in sources are
     * readable; any other source fails with FileNotFoundException. Each openStream opens a new
     * asset stream.
     */
    private class AssetProfiles(private val app: Application) : ProfileFileLoader {
        override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource {
            if (source != DeviceProfile.ProfileSource.BUILT_IN) throw FileNotFoundException(fileName)
            return object : ByteSource() {
                override fun openStream() = app.assets.open("profiles/$fileName")
            }
        }

        /**
         * Gives the asset URI without checking the source, unlike openSource.
         */
        override fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri =
            Uri.parse("file:///android_asset/profiles/$fileName")
    }

    private val device = SimulatedNfcDevice(byteArrayOf(0x3F, 9, 8, 7, 6, 5, 4), 7, 124)
    private lateinit var channel: NfcAChannel
    private lateinit var factory: ConfigurationFactory

    @Before
    fun discoverTag() {
        // block 0 at 0x1C: data version header (header 1, data 1), then the profile's values
        device.poke(0x1C, 1, 0, 0, 1)
        // The device type text goes in as its character codes, one byte per character.
        device.poke(0x20, *"VAV-Compact".map { it.code }.toIntArray())
        device.poke(0x30, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88)
        device.poke(0x6A, 0x04, 0xB0) // Vmax 1200
        device.poke(0x6E, 3) // ControlMode
        // Sealed last, after every poke, so the CRC covers the final image; a poke after this
        // makes the CRC check fail.
        device.sealBlock(0x1C, 124)
        val app = RuntimeEnvironment.getApplication() as App
        factory = ConfigurationFactory(app, app.profiles)
        val tag = IntentTagFactory().fromIntent(device.discoveredIntent())
        tag.connect()
        // A fresh tunnel per test; the channel is connected to the tag before any read.
        channel = NfcAChannel(MpRequestTunnel())
        channel.connectTag(tag)
    }

    private fun read(): DeviceConfiguration {
        // The data version read from the header picks the profile: version 1 gives
        // PROFILE_DDV_01_000001.xml.
        val configuration = factory.createConfigurationForVersion(channel.readDataVersion())
        // the simulated device is unpowered: its tunnel is offline
        assertEquals(PowerState.UNPOWERED, channel.queryProtocol())
        factory.applyMetaData(configuration, TagLockState.OFFLINE, channel.nfcTag!!.tagId, channel.tagVendor)
        // The EEPROM contents become the configuration's state, which the write test passes to
        // writeEeprom.
        configuration.state = channel.readEeprom()
        return configuration
    }

    @Test
    fun readGivesTheValuesTheDeviceHolds() {
        val configuration = read()
        assertEquals("PROFILE_DDV_01_000001.xml", configuration.profile.name)
        assertEquals("VAV-Compact", configuration.getProperty("DeviceType"))
        assertEquals(SerialNumber.parse("1122-3344-5566-7788"), configuration.serialNumber)
        assertEquals(BigDecimal(1200), configuration.getProperty("Vmax"))
        assertEquals(BigDecimal(3), configuration.getProperty("ControlMode"))
    }

    @Test
    fun writeChangesTheDeviceAndReadsBack() {
        // Two separate reads: onDevice keeps the values as they are on the device, toWrite is
        // changed, and writeEeprom gets both states.
        val onDevice = read()
        val toWrite = read()
        toWrite.setProperty("Vmax", BigDecimal(1500), ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        toWrite.setProperty("DeviceName", "Room 12", ChangeSetFlag.SET_DIRTY_FLAG_IF_CHANGED)
        channel.writeEeprom(onDevice.state, toWrite.state!!)

        // Vmax is big-endian, so 1500 = 0x05DC is stored as 0x05, 0xDC. The and 0xFF undoes sign
        // extension, since 0xDC would otherwise read as -36.
        assertEquals(1500, device.peek(0x6A, 2).let { (it[0].toInt() and 0xFF) * 256 + (it[1].toInt() and 0xFF) })
        val readBack = read()
        assertEquals(BigDecimal(1500), readBack.getProperty("Vmax"))
        assertEquals("Room 12", readBack.getProperty("DeviceName"))
        // An untouched property keeps its value through the write.
        assertEquals(BigDecimal(3), readBack.getProperty("ControlMode"))
    }

    @Test
    fun defaultValidatorRejectsAnotherDeviceType() {
        val toWrite = read()
        val settings = NfcTestDoubles.settings
        // A state whose version is not the device's data version; only the version, CRC state and
        // vendor are set.
        val other = DeviceState(ProtocolVersion(1, 1, 2), null, null, null, DeviceState.EepromCrcState.VALID, TagVendor.AMS)
        val e = assertThrows(ConfigurationException.WrongDeviceTypeException::class.java) {
            ConfigurationValidator.createDefault().validate(settings, toWrite, other, channel.nfcTag)
        }
        assertEquals(ConfigurationException.ErrorRemedy.WRONG_DEVICE_TYPE, e.hint)
        // The same validator passes without throwing when the state carries the device's own data
        // version.
        ConfigurationValidator.createDefault().validate(settings, toWrite,
            DeviceState(channel.readDataVersion(), null, null, null, DeviceState.EepromCrcState.VALID, TagVendor.AMS), channel.nfcTag)
    }
}
