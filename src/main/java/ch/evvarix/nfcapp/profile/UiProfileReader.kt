/*
 * Loads a UI profile from a file or a YAML string and binds it against one device profile. Both
 * entry points parse the text into a tree and hand it to read. read clears and primes the shared
 * import registry, merges imports through UiProfileImportManager, and binds the tree with a
 * private mapper whose added deserializers handle device properties, display parameters and
 * configured workflows. The device profile and the registry reach those deserializers as
 * injectable values. Read failures come out as EepromOnlyParameterException, and a document that
 * is not a mapping as ProfileMessageException.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowConfiguration
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.BeanDescription
import com.fasterxml.jackson.databind.DeserializationConfig
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.InjectableValues
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier
import com.fasterxml.jackson.databind.deser.BuilderBasedDeserializer
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper

/**
 * Reads UI profiles (YAML) for a device profile. Parameters are defined once and referred to by
 * name elsewhere (DisplayParameterDeserializer), the same for configured workflows and texts;
 * device properties are named and looked up in the device profile.
 */
class UiProfileReader(
    private val yamlMapper: YAMLMapper,
    private val fileLoader: ProfileFileLoader,
    private val uiProfileImportManager: UiProfileImportManager,
    private val uiProfileImportRegistry: UiProfileImportRegistry,
) {
    companion object {
        /**
         * read injects the device profile under this key, and DevicePropertyByNameDeserializer
         * looks it up by the same string.
         */
        private const val DEVICE_PROFILE_KEY = "ch.evvarix.nfcapp.profile.DeviceProfile"
    }

    /**
     * copy() keeps the module registered here off the yamlMapper passed in.
     */
    private val mapper: YAMLMapper = yamlMapper.copy().apply {
        registerModule(SimpleModule("UiProfileReader").apply {
            addDeserializer(DeviceProperty::class.java, DevicePropertyByNameDeserializer())
            setDeserializerModifier(object : BeanDeserializerModifier() {
                override fun modifyDeserializer(config: DeserializationConfig, beanDesc: BeanDescription, deserializer: JsonDeserializer<*>): JsonDeserializer<*> =
                    when (beanDesc.beanClass) {
                        // The cast holds only when Jackson builds these beans through their
                        // builder, giving a BuilderBasedDeserializer to wrap.
                        DisplayParameter::class.java, DisplayParameter.Builder::class.java -> DisplayParameterDeserializer(deserializer as BuilderBasedDeserializer)
                        ConfigurableWorkflowConfiguration::class.java -> ConfigurableWorkflowConfigurationDeserializer(deserializer)
                        else -> deserializer
                    }
            })
        })
    } as YAMLMapper

    /** A device property named in the UI profile, from the device profile being read. */
    private class DevicePropertyByNameDeserializer : StdDeserializer<DeviceProperty>(DeviceProperty::class.java) {
        override fun deserialize(p: JsonParser, ctxt: DeserializationContext): DeviceProperty {
            // The value is set up in read, so this deserializer relies on readers created there.
            val deviceProfile = ctxt.findInjectableValue(DEVICE_PROFILE_KEY, null, null) as DeviceProfile
            val name = p.valueAsString
            // An unknown name fails the whole read, and read wraps the error with both profile
            // names.
            return deviceProfile.getPropertyByName(name)
                ?: throw ctxt.weirdStringException(name, DeviceProperty::class.java, "device profile '${deviceProfile.name}' has no such property")
        }
    }

    /** Reads the UI profile file of the given name for the device profile. */
    @Throws(EepromOnlyParameterException::class)
    fun load(fileName: String, deviceProfile: DeviceProfile, warnings: MutableList<ProfileWarning>): UiProfile {
        val tree = try {
            fileLoader.load(fileName, deviceProfile.source, ProfileFileLoader.LoadMode.LENIENT, warnings)
                .openBufferedStream().use { mapper.readTree(it) }
        } catch (e: EepromOnlyParameterException) {
            throw e
        } catch (e: Exception) {
            throw EepromOnlyParameterException("failure reading UI profile '$fileName': $e", e)
        }
        // An empty file, a top-level list or a scalar is no ObjectNode and stops here, outside the
        // try, so it is not wrapped.
        return read(fileName, tree as? ObjectNode ?: throw ProfileMessageException("UI profile '$fileName' is not a mapping"), deviceProfile, warnings)
    }

    @Throws(EepromOnlyParameterException::class)
    fun loadFromString(yaml: String, deviceProfile: DeviceProfile): UiProfile {
        val tree = try {
            mapper.readTree(yaml)
        } catch (e: Exception) {
            throw EepromOnlyParameterException("failure reading UI profile: $e", e)
        }
        // With no file name, warnings go to a list that is dropped, and imports are still loaded
        // from the device profile's source.
        return read("", tree as? ObjectNode ?: throw ProfileMessageException("UI profile is not a mapping"), deviceProfile, mutableListOf())
    }

    private fun read(fileName: String, tree: ObjectNode, deviceProfile: DeviceProfile, warnings: MutableList<ProfileWarning>): UiProfile {
        // The registry object is shared between calls. It is cleared and given this source before
        // binding, where deserializers reach it through the injected value.
        uiProfileImportRegistry.clear()
        uiProfileImportRegistry.currentSource = fileName
        val resolved = uiProfileImportManager.resolveImports(mapper, tree, deviceProfile.source, warnings)
        val injectables = InjectableValues.Std()
            .addValue(DEVICE_PROFILE_KEY, deviceProfile)
            .addValue(UiProfileImportRegistry::class.java.name, uiProfileImportRegistry)
        val reader = DisplayParameterDeserializer.withDisplayParameterMap(mapper.readerFor(UiProfile::class.java).with(injectables))
        val uiProfile: UiProfile = try {
            // Binding from the merged tree avoids parsing the text again.
            reader.readValue(mapper.treeAsTokens(resolved))
        } catch (e: Exception) {
            throw EepromOnlyParameterException("invalid UI profile '$fileName' for device profile '${deviceProfile.name}': ${e.message}", e)
        }
        // This runs only after binding succeeds, so strings of a failed read are not registered.
        uiProfileImportRegistry.registerStrings(uiProfile.strings)
        return uiProfile
    }
}
