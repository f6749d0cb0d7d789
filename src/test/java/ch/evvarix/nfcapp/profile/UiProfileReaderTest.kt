/*
 * Reads UI profile YAML with createUiProfile against a device profile that has one property,
 * resolving imports through a loader that serves only common.yaml from memory. One test checks
 * that strings and parameters from an import are used by name from the screens. The other checks
 * four rejections, each raised as EepromOnlyParameterException with its own message.
 */
package ch.evvarix.nfcapp.profile

import android.net.Uri
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import com.google.common.io.ByteSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UiProfileReaderTest {

    /**
     * A single INTEGER property, Setpoint, so any other name in inputDeviceProperties is unknown.
     */
    private val deviceProfile = createDeviceProfile("""<deviceProfile headerVersion="1" dataVersion="1">
        <property name="Setpoint" type="INTEGER" address="0" length="2"/></deviceProfile>""")

    /**
     * The only importable file: t_setpoint in two languages and the Setpoint parameter the tests
     * refer to.
     */
    private val imports = mapOf("common.yaml" to """
        strings: [{name: t_setpoint, en: Setpoint, de: Sollwert}]
        parameters: [{name: Setpoint, displayType: NUMBER, displayTitle: t_setpoint, displayUnit: M3_PER_HOUR, inputDeviceProperties: [Setpoint]}]
        """.trimIndent())

    private val loader = object : ProfileFileLoader {
        // getValue throws for any other name, so an unlisted import fails the read.
        override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource = textToByteSource(imports.getValue(fileName))
        override fun getUri(fileName: String, source: DeviceProfile.ProfileSource): Uri? = null
    }

    /**
     * Each read gets its own UiProfileImportManager over the same loader.
     */
    private fun read(yaml: String) =
        createUiProfile(yaml, deviceProfile, loader, UiProfileImportManager(loader), UnitResourceMapper(RuntimeEnvironment.getApplication()))

    @Test
    fun importedDefinitionsAreReferredToByName() {
        val uiProfile = read("""
            |imports: [common.yaml]
            |screens: [{layout: MAIN, sections: [{title: t_setpoint, parameters: [Setpoint]}]}]""")
        val section = uiProfile.screens.single().sections.single()
        // The section title t_setpoint resolves through the imported strings, hence the German
        // text.
        assertEquals("Sollwert", section.title!!.getTranslation("de"))
        assertEquals(uiProfile.getParameter("Setpoint"), section.parameters.single())
        assertEquals("M3_PER_HOUR", section.parameters.single().displayUnit.name)
    }

    /**
     * Returns the message of the expected exception; a read that succeeds raises an
     * AssertionError, which this catch does not take, so the test fails.
     */
    private fun failure(yaml: String): String = try {
        read(yaml)
        throw AssertionError("read without error")
    } catch (e: EepromOnlyParameterException) {
        e.message!!
    }

    @Test
    fun undefinedAndRedefinedNamesAreRejected() {
        assertTrue(failure("""
            |screens: [{layout: MAIN, sections: [{parameters: [Missing]}]}]""").contains("No parameter with name 'Missing' is defined"))
        // Setpoint from common.yaml plus a local Setpoint counts as a duplicate, so imported and
        // local parameter names share one namespace.
        assertTrue(failure("""
            |imports: [common.yaml]
            |parameters: [{name: Setpoint, displayType: NUMBER, inputDeviceProperties: [Setpoint]}]""").contains("duplicate definition of parameter 'Setpoint'"))
        // Display unit names such as M3_PER_HOUR are reserved, and a string may not take one.
        assertTrue(failure("""
            |strings: [{name: M3_PER_HOUR, en: cubic metres}]""").contains("'M3_PER_HOUR' is a predefined name for display units"))
        assertTrue(failure("""
            |parameters: [{name: Setpoint, displayType: NUMBER, inputDeviceProperties: [Vmax]}]""").contains("has no property 'Vmax'"))
    }
}
