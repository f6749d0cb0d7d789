/*
 * Checks the text ConfigurationExporter builds from a configuration screen model. The model is a
 * proxy that serves the built-in profile, an edited configuration, a visibility that hides one
 * parameter, and display values read straight from the configuration. Any other model call throws,
 * so the test fails if the exporter needs more than these four. The expected text follows the
 * exporter's layout: header lines, the list of screens, then one "--title--" section per screen,
 * with one line for each visible parameter.
 */
package app.ui

import app.device.config.ConfigurationUi
import app.device.config.DisplayVisibility
import app.display.ChangeSetFlag
import app.scripting.JavaScriptExecutorTest
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.UnitCategoryHandler
import ch.evvarix.nfcapp.profile.UnitConverterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class, qualifiers = "en")
class ConfigurationExporterTest {

    @Test
    fun exportTextListsTheVisibleParametersOfTheExportedScreens() {
        val context = RuntimeEnvironment.getApplication()
        val factory = JavaScriptExecutorTest.loadBuiltInProfile()
        val profile = factory.getProfile(1, 1)
        val uiProfile = factory.getUiProfile(profile)
        val configuration = app.display.DeviceConfiguration(profile)
        // The timestamp Date(0) is the date that appears in the subject and in the header.
        configuration.metaData = MetaData.Builder().build().apply { updateTimestamp(Date(0)) }
        // "&amp;" is kept encoded here because the exporter reads values as HTML, so it must print
        // "Hall & 2".
        for ((name, value) in mapOf("DeviceType" to "VAV-1", "DeviceName" to "Hall &amp; 2", "Setpoint" to BigDecimal("55.5"))) {
            configuration.setPropertyValue(profile.getPropertyByName(name)!!, value, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET)
        }
        // Vmin is hidden, so "Minimum air flow" must not appear.
        val hidden = setOf("Vmin")
        val visibility = object : DisplayVisibility {
            override fun isParameterVisible(parameter: DisplayParameter) = parameter.name !in hidden
            override fun isSectionVisible(section: Section) = true
        }
        // the model as the configuration screen hands it on: profile, edited configuration, visibility, display values
        val model = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ConfigurationUi::class.java)) { _, method, args ->
            when (method.name) {
                "getUiProfile" -> uiProfile
                "getEditedConfiguration" -> configuration
                "getVisibility" -> visibility
                "getDisplayValue" -> configuration.getPropertyValue((args[0] as DisplayParameter).inputDeviceProperties.first())
                else -> throw UnsupportedOperationException(method.name)
            }
        } as ConfigurationUi
        // Only air flow has a unit here; asking for any other category throws and fails the test.
        val units = object : UnitCategoryHandler {
            override fun getUnit(unitCategory: Unit.UnitCategory) = if (unitCategory == Unit.UnitCategory.AIR_FLOW) Unit.M3_PER_HOUR else throw UnsupportedOperationException()
        }
        val exporter = ConfigurationExporter(context, UnitConverterImpl(units, UnitResourceMapper(context)))
        exporter.setConfigurationUiModel(model)

        // The date is formatted short/short in the resources' locale, which the "en" qualifier
        // fixes.
        val date = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT, context.resources.configuration.locale).format(Date(0))
        assertEquals("Configuration of VAV-1 [$date]", exporter.exportSubject)
        val text = exporter.buildExportText()
        // The exporter ends its lines with the platform separator, so the expected text uses it
        // too.
        val n = System.lineSeparator()
        // header: installation location (not in this profile), serial number (no value), device type, date
        assertEquals("-${n}null${n}VAV-1${n}$date${n}${n}[Overview]${n}", text.substring(0, text.indexOf("--")))
        // titles and values read as HTML; a parameter without a value shows "-"; the hidden one, buttons and the device values screen are left out
        assertTrue(text.contains("--Overview--${n}Device type: VAV-1 ${n}Device name: Hall & 2 ${n}Setpoint: 55.5 %${n}Actual air flow: - ${n}"))
        // Setpoint is listed again on the Settings screen with the same value.
        assertTrue(text.contains("--Settings--${n}Setpoint: 55.5 %${n}Maximum air flow: - ${n}Control mode: - ${n}"))
        assertEquals(false, text.contains("Minimum air flow"))
        // The Reports screen shows no parameters, so the text ends with its title and blank lines.
        assertTrue(text.endsWith("--Reports--${n}${n}${n}"))
        assertEquals(false, text.contains("simulated"))
    }
}
