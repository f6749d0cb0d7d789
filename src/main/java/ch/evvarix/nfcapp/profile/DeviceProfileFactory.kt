package ch.evvarix.nfcapp.profile

import app.device.config.ProtocolVersion
import ch.ergon.android.util.LogManager
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.profile.validation.ProfileReferenceResolver
import ch.evvarix.nfcapp.profile.validation.ProfileValidator
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.datatype.guava.GuavaModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

/**
 * Loads the device profiles the app offers (the enabled descriptors of the profile source) with
 * their UI profiles, and looks them up by name or by the versions a device reports.
 *
 * With external profiles enabled, a profile whose file is in the external profile folder is read
 * from there (its UI profile and imports too, else the built-in ones, with a warning).
 * The UI profile of a device profile is the file of the same name with the extension `.yaml`.
 * Both are validated ([ProfileValidator]) unless the tracker knows them unchanged since their last
 * validation. A profile that can't be read or isn't valid is left out, reported as a profile error
 * and its error kept ([getLoadErrors]); the others load.
 */
class DeviceProfileFactory(
    private val fileLoader: ProfileFileLoader,
    private val profileDescriptorSource: ProfileDescriptorSource,
    xmlParser: XmlParser,
    private val uiProfileImportRegistry: UiProfileImportRegistry,
    private val profileValidator: ProfileValidator,
    private val preferenceSource: PreferenceSource? = null,
    private val modificationTracker: ProfileModificationTracker? = null,
) {
    companion object {
        private val LOG = LogManager.TagLogger(DeviceProfileFactory::class.java)

        fun uiProfileFileName(deviceProfileName: String): String = deviceProfileName.substringBeforeLast('.') + ".yaml"
    }

    private val deviceProfileReader = DeviceProfileReader(XmlParserFactory(xmlParser))

    private val uiProfileReader = UiProfileReader(
        (YAMLMapper().registerModule(GuavaModule()) as YAMLMapper).apply { registerKotlinModule() },
        fileLoader,
        UiProfileImportManager(fileLoader),
        uiProfileImportRegistry,
    )

    @Volatile
    private var profiles: Map<String, ProfilePairWithWarnings>? = null

    @Volatile
    private var loadErrors: Map<String, EepromOnlyParameterException> = emptyMap()

    /** Reads all enabled profiles again. */
    @Synchronized
    fun loadDeviceProfiles() {
        val loaded = LinkedHashMap<String, ProfilePairWithWarnings>()
        val errors = LinkedHashMap<String, EepromOnlyParameterException>()
        for (descriptor in profileDescriptorSource.getEnabledProfileDescriptors()) {
            val source = DeviceProfile.ProfileSource.EXTERNAL_STORAGE
                .takeIf { preferenceSource?.isExternalProfilesEnabled == true && fileLoader.exists(descriptor.deviceProfileName, it) }
                ?: descriptor.source
            try {
                loaded[descriptor.deviceProfileName] = loadValidatedProfile(descriptor.deviceProfileName, source, loaded)
            } catch (e: Exception) {
                modificationTracker?.markChanged(descriptor.deviceProfileName)
                LOG.reportException(e, "profile %s could not be loaded", descriptor.deviceProfileName)
                errors[descriptor.deviceProfileName] = e as? EepromOnlyParameterException
                    ?: EepromOnlyParameterException("failure loading profile ${descriptor.deviceProfileName}: $e", e)
            }
        }
        profiles = loaded
        loadErrors = errors
    }

    /** Reads the profiles unless they have been read already. */
    @Synchronized
    fun preload() {
        if (profiles == null) loadDeviceProfiles()
    }

    @Throws(EepromOnlyParameterException::class)
    private fun loadValidatedProfile(name: String, source: DeviceProfile.ProfileSource, loaded: Map<String, ProfilePairWithWarnings>): ProfilePairWithWarnings {
        val profile = loadProfile(name, source)
        if (modificationTracker?.isUnchanged(name) == true) return profile
        profileValidator.validateDeviceProfile(profile.deviceProfile)
        val uiWarnings = profileValidator.validateUiProfile(uiProfileFileName(name), profile.uiProfile, profile.deviceProfile, referenceResolver(profile, loaded))
        modificationTracker?.markUnchanged(name)
        return profile.copy(profileWarnings = profile.profileWarnings + uiWarnings)
    }

    /**
     * Other profiles named in a UI profile (by header and data version): the one being validated,
     * one loaded before, or else read from its file.
     */
    private fun referenceResolver(current: ProfilePairWithWarnings, loaded: Map<String, ProfilePairWithWarnings>) = ProfileReferenceResolver { dhv, ddv ->
        fun ProfilePairWithWarnings.matches() = deviceProfile.headerVersion == dhv && deviceProfile.dataVersion == ddv
        (listOf(current) + loaded.values).firstOrNull { it.matches() }?.uiProfile
            ?: profileDescriptorSource.getEnabledProfileDescriptors()
                .firstOrNull { it.deviceHeaderVersion == dhv && it.deviceDataVersion == ddv }
                ?.let { loadProfile(it.deviceProfileName, it.source).uiProfile }
            ?: throw UnsupportedDeviceException(String.format("no device profile for header version 0x%X and data version 0x%X", dhv, ddv))
    }

    @Throws(EepromOnlyParameterException::class)
    private fun loadProfile(name: String, source: DeviceProfile.ProfileSource): ProfilePairWithWarnings {
        val warnings = mutableListOf<ProfileWarning>()
        val deviceProfile = deviceProfileReader.read(name, fileLoader.load(name, source, ProfileFileLoader.LoadMode.LENIENT, warnings), source)
        val uiProfile = uiProfileReader.load(uiProfileFileName(name), deviceProfile, warnings)
        return ProfilePairWithWarnings(deviceProfile, uiProfile, warnings)
    }

    private fun loadedProfiles(): Map<String, ProfilePairWithWarnings> = profiles ?: synchronized(this) {
        preload()
        profiles!!
    }

    /** The loaded profiles as descriptors, in the order of the profile source. */
    fun getProfileDescriptors(): List<ProfileDescriptor> =
        loadedProfiles().values.map { ProfileDescriptor(it.deviceProfile, it.uiProfile) }

    /** The profiles that could not be loaded, with the reason. */
    fun getLoadErrors(): Map<String, EepromOnlyParameterException> = loadErrors

    @Throws(UnsupportedDeviceException::class)
    fun getDeviceProfile(name: String): DeviceProfile =
        loadedProfiles()[name]?.deviceProfile ?: throw UnsupportedDeviceException("no device profile '$name' is loaded")

    @Throws(UnsupportedDeviceException::class)
    fun getDeviceProfile(version: ProtocolVersion): DeviceProfile = getProfile(version.headerVersion, version.dataVersion)

    /** The profile for a device reporting the given header and data version. */
    @Throws(UnsupportedDeviceException::class)
    fun getProfile(headerVersion: Int, dataVersion: Int): DeviceProfile =
        loadedProfiles().values.firstOrNull { it.deviceProfile.headerVersion == headerVersion && it.deviceProfile.dataVersion == dataVersion }?.deviceProfile
            ?: throw UnsupportedDeviceException(String.format("no device profile for header version 0x%X and data version 0x%X", headerVersion, dataVersion))

    /** The UI profile belonging to the device profile; EMPTY_UI_PROFILE if there is none. */
    fun getUiProfile(deviceProfile: DeviceProfile): UiProfile =
        loadedProfiles()[deviceProfile.name]?.uiProfile ?: UiProfile.EMPTY_UI_PROFILE

    fun getWarnings(deviceProfile: DeviceProfile): List<ProfileWarning> =
        loadedProfiles()[deviceProfile.name]?.profileWarnings ?: emptyList()
}
