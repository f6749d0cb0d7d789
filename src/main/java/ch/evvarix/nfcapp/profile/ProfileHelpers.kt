/*
 * Test helpers that build profiles from in-memory text. createDeviceProfile parses XML as a
 * built-in profile under the fixed name "testProfile". createUiProfile builds a YAML mapper with
 * the Guava and Kotlin modules and reads the trimmed YAML against the given device profile, using
 * a fresh import registry.
 */
package ch.evvarix.nfcapp.profile

import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.datatype.guava.GuavaModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.google.common.io.ByteSource
import java.io.InputStream

/** Converts text to a byte source using UTF-8 encoding */
fun textToByteSource(text: String): ByteSource =
        object : ByteSource() {
            // The text is encoded again on each call, so the source can be opened any number of
            // times.
            override fun openStream(): InputStream  {
                return text.toByteArray(Charsets.UTF_8).inputStream()
            }
        }

@androidx.annotation.VisibleForTesting
@Throws(EepromOnlyParameterException::class)
fun createDeviceProfile(xml: String): DeviceProfile {
    val profileReader = DeviceProfileReader(XmlParserFactory(XmlParser()))
    return profileReader.read("testProfile", textToByteSource(xml), DeviceProfile.ProfileSource.BUILT_IN)
}

@androidx.annotation.VisibleForTesting
@Throws(EepromOnlyParameterException::class)
fun createUiProfile(yaml: String, deviceProfile: DeviceProfile, fileLoader: ProfileFileLoader, uiProfileImportManager: UiProfileImportManager, unitTranslationProvider: UnitResourceMapper): UiProfile {
    val yamlMapper = YAMLMapper().registerModule(GuavaModule()) as YAMLMapper
    yamlMapper.registerKotlinModule()
    val uiProfileReader = UiProfileReader(yamlMapper, fileLoader, uiProfileImportManager, UiProfileImportRegistry(unitTranslationProvider))
    // trimMargin strips each line up to a leading "|", so tests can pass indented multiline
    // strings.
    return uiProfileReader.loadFromString(yaml.trimMargin(), deviceProfile)
}
