package ch.evvarix.nfcapp.model.config.impl

import app.device.config.DeviceConfiguration
import app.display.ChangeSetFlag
import app.display.HealthStatusCalculator
import app.display.VisibilityCalculator
import app.mp.DeviceReadWriteTest
import app.mp.TagLockState
import app.release.DefaultReleaseCodeRegistry
import app.scripting.JavaScriptExecutor
import app.scripting.JavaScriptMetadata
import app.scripting.PropertyValueResolver
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.UnitCategoryHandler
import ch.evvarix.nfcapp.profile.UnitConverterImpl
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import ch.evvarix.nfcapp.profile.DevicePropertyFilter
import eventbus.EventBus
import ch.evvarix.nfcapp.ui.activities.HealthStatusProviderImpl
import health.HealthStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class ConfigurationUiModelImplTest {

    private val context = RuntimeEnvironment.getApplication() as DeviceReadWriteTest.App
    private val factory = context.profiles
    private val profile = factory.getProfile(1, 1)
    private val executor = JavaScriptExecutor()
    private val resolver = PropertyValueResolver(object : JavaScriptMetadata {
        override val propertyNames = emptyList<String>()
        override fun getMetadataValues(configuration: DeviceConfiguration) = emptyMap<String, Any>()
    })
    private val units = UnitConverterImpl(object : UnitCategoryHandler {
        override fun getUnit(unitCategory: Unit.UnitCategory) = Unit.M3_PER_HOUR
    }, UnitResourceMapper(context))
    private val mapper = DisplayValueMapper(executor, units, resolver)
    private val model = ConfigurationUiModelImpl(context, factory, mapper,
        DefaultReleaseCodeRegistry(ApplicationPreferences(context, null, com.squareup.otto.Bus(), IntegratedProfilesImpl), factory),
        VisibilityCalculator(executor, resolver), HealthStatusCalculator(mapper, executor, resolver), executor, resolver)

    /** A configuration as read from a powered device. */
    private fun readConfiguration(vararg values: Pair<String, Any>) = ConfigurationFactory(context, factory).createConfigurationForProfile(profile).apply {
        metaData = MetaData.Builder().withPower(TagLockState.OPEN).build()
        values.forEach { (name, value) -> setPropertyValue(profile.getPropertyByName(name)!!, value, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET) }
    }

    @Test
    fun readConfigurationShowsWithTheProfilesValuesVisibilityAndHealth() {
        model.configuration = readConfiguration("DeviceName" to "Hall 2", "Setpoint" to BigDecimal(555), "Vmax" to BigDecimal(1200),
            "ControlMode" to BigDecimal.ONE, "ErrorStatus" to BigDecimal(3), "ResetConfiguration" to BigDecimal.ZERO)
        val uiProfile = model.uiProfile
        fun parameter(name: String) = uiProfile.getParameter(name)!!

        assertEquals(factory.getUiProfile(profile), uiProfile)
        assertEquals(uiProfile.screens.first(), model.currentScreen)
        // raw values through the profile's factor and decimal digits; enum values by their names
        assertEquals(BigDecimal("55.5"), model.getDisplayValue(parameter("Setpoint")))
        assertEquals("Hall 2", model.getParameterValue(parameter("DeviceName")))
        assertEquals("cm_constant", (model.getDisplayValue(parameter("ControlMode")) as TranslatedString).name)
        // editable parameters show; read-only ones and those behind a release code (none entered) don't
        assertTrue(model.isParameterVisible(parameter("Setpoint")))
        assertFalse(model.isParameterVisible(parameter("DeviceType")))
        assertFalse(model.isParameterVisible(parameter("Vmax")))
        // expert-mode parameters show on the screen only in expert mode
        val trigger = parameter("ResetConfigurationTrigger")
        assertTrue(model.visibility.isParameterVisible(parameter("Setpoint")))
        assertFalse(model.visibility.isParameterVisible(trigger))
        model.isExpertMode = true
        assertTrue(model.visibility.isParameterVisible(trigger))
        // the profile's health rule: error status 3 is an error, and the worst status is the device's
        assertEquals(HealthStatus.ERROR, model.labels.getParameterLabel(parameter("ErrorStatus")))
        assertEquals(HealthStatus.ERROR, model.labels.defaultLabel)
    }

    @Test
    fun changingAValueMarksItChangedInTheEditedConfigurationOnly() {
        model.configuration = readConfiguration("Setpoint" to BigDecimal(555), "Vmin" to BigDecimal(100))
        val setpoint = model.uiProfile.getParameter("Setpoint")!!
        val property = profile.getPropertyByName("Setpoint")!!

        val changeSet = mapper.createChangeSet(setpoint, BigDecimal("60.04"), model.uiProfile, model.editedConfiguration)
        // rounded to one decimal digit, then back through the factor to the raw value
        assertEquals(mapOf(property to BigDecimal(600)), changeSet.deviceProperties)
        assertEquals(BigDecimal("60.0"), changeSet.displayParameters[setpoint])

        model.setDisplayValue(setpoint, BigDecimal("60.04"))
        assertEquals(BigDecimal(600), model.editedConfiguration.getPropertyValue(property))
        assertEquals(BigDecimal(555), model.configuration.getPropertyValue(property))
        assertTrue(model.isPropertyChanged(property))
        assertTrue(model.editedConfiguration.hasProperty(property))
        assertFalse(model.configuration.hasProperty(property))
        assertFalse(model.isPropertyChanged(profile.getPropertyByName("Vmin")!!))
        // a value above the maximum is held at it
        model.setDisplayValue(setpoint, BigDecimal(150))
        assertEquals(BigDecimal("100.0"), model.getParameterValue(setpoint))
    }

    @Test
    fun aReReadConfigurationUpdatesTheReadValuesAndKeepsTheEditsOutsideTheFilter() {
        model.configuration = readConfiguration("Setpoint" to BigDecimal(555), "Vmin" to BigDecimal(100))
        EventBus.create()!!.apply { register(model); initialize() }
        val setpoint = profile.getPropertyByName("Setpoint")!!
        val vmin = profile.getPropertyByName("Vmin")!!
        model.setDisplayValue(model.uiProfile.getParameter("Vmin")!!, BigDecimal(150))

        // the device now reads other values for both; only the setpoint may overwrite the edit
        model.applyConfiguration(readConfiguration("Setpoint" to BigDecimal(700), "Vmin" to BigDecimal(120)),
            DevicePropertyFilter.ALL_PROPERTIES, DevicePropertyFilter { it == setpoint })
        assertEquals(BigDecimal(700), model.configuration.getPropertyValue(setpoint))
        assertEquals(BigDecimal(120), model.configuration.getPropertyValue(vmin))
        assertEquals(BigDecimal(700), model.editedConfiguration.getPropertyValue(setpoint))
        assertEquals(BigDecimal(150), model.editedConfiguration.getPropertyValue(vmin))
        // refresh drops the edit
        model.refresh()
        assertEquals(BigDecimal(120), model.editedConfiguration.getPropertyValue(vmin))
    }

    @Test
    fun globalHealthStatusFollowsTheConfigurationAskedAbout() {
        val provider = HealthStatusProviderImpl(model)
        assertEquals(HealthStatus.ERROR, provider.getGlobalHealthStatus(readConfiguration("ErrorStatus" to BigDecimal(3))))
        assertEquals(HealthStatus.OK, provider.getGlobalHealthStatus(readConfiguration("ErrorStatus" to BigDecimal.ZERO)))
    }
}
