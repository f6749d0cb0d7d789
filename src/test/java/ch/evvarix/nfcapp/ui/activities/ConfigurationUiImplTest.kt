package ch.evvarix.nfcapp.ui.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.application.ApplicationPreferences
import ch.evvarix.nfcapp.model.config.ConfigurationFactory
import ch.evvarix.nfcapp.model.config.MetaData
import ch.evvarix.nfcapp.model.config.impl.ConfigurationUiModelImpl
import ch.evvarix.nfcapp.model.config.impl.DisplayValueMapper
import ch.evvarix.nfcapp.model.ui.UnitResourceMapper
import ch.evvarix.nfcapp.profile.DeviceProfile
import ch.evvarix.nfcapp.profile.ProfileFileLoader
import ch.evvarix.nfcapp.profile.Unit
import ch.evvarix.nfcapp.profile.UnitCategoryHandler
import ch.evvarix.nfcapp.profile.UnitConverterImpl
import ch.evvarix.nfcapp.profiles.IntegratedProfilesImpl
import com.google.common.io.ByteSource
import eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import reusable.text.ReusableTextComponentProvider
import reusable.text.ReusableTextComponentStore
import java.io.FileNotFoundException
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceReadWriteTest.App::class)
class ConfigurationUiImplTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().apply {
        setTheme(R.style.AppTheme)
        setContentView(R.layout.activity_configuration_with_message)
    }
    private val context = activity.application as DeviceReadWriteTest.App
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
    private val preferences = ApplicationPreferences(context, null, com.squareup.otto.Bus(), IntegratedProfilesImpl)
    private val model = ConfigurationUiModelImpl(context, factory, mapper, DefaultReleaseCodeRegistry(preferences, factory),
        VisibilityCalculator(executor, resolver), HealthStatusCalculator(mapper, executor, resolver), executor, resolver)
    private val noFiles = object : ProfileFileLoader {
        override fun openSource(fileName: String, source: DeviceProfile.ProfileSource): ByteSource = throw FileNotFoundException(fileName)
        override fun getUri2(fileName: String, source: DeviceProfile.ProfileSource): Uri? = null
    }
    private val ui = ConfigurationUiImpl(activity, model, units, preferences, { NoOpAction() }, TouchAreaManager(activity.resources),
        ReusableTextComponentProvider(ReusableTextComponentStore(context)), noFiles, factory)

    private fun readConfiguration(vararg values: Pair<String, Any>) = ConfigurationFactory(context, factory).createConfigurationForProfile(profile).apply {
        metaData = MetaData.Builder().withPower(TagLockState.OPEN).build()
        values.forEach { (name, value) -> setPropertyValue(profile.getPropertyByName(name)!!, value, ChangeSetFlag.CLEAR_DIRTY_FLAG_IF_SET) }
    }

    private fun ViewGroup.children() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun showsTheProfilesSectionsWithTheReadValuesAndAnEditMarksTheParameterChanged() {
        ui.loadConfigurations(readConfiguration("DeviceName" to "Hall 2", "Setpoint" to BigDecimal(555)), null, null)
        val bus = EventBus.create()!!
        ui.bindView(bus)
        bus.initialize()

        // one section view per section of the first screen, titled as the profile says
        val screen = model.uiProfile.screens.first()
        // after the layout's own progress and result texts
        val sections = activity.findViewById<ViewGroup>(R.id.scrollViewLinearLayout).children().drop(2)
        assertEquals(screen.sections.size, sections.size)
        screen.sections.zip(sections).filter { it.first.title != null }.forEach { (section, view) ->
            assertEquals(section.title.getTranslation(activity.resources), view.findViewById<TextView>(R.id.section_title_text).text.toString())
        }
        val rows = sections.flatMap { it.findViewById<ViewGroup>(R.id.section_parameter_layout).children() }
        assertEquals(screen.sections.sumOf { it.parameters.size }, rows.size)
        fun row(name: String) = rows.single { row ->
            row.findViewById<TextView?>(R.id.label)?.text?.toString() == ui.getParameterLabel(model.uiProfile.getParameter(name)!!)
        }
        // the read values through the profile's factor and decimal digits
        assertEquals("55.5", row("Setpoint").findViewById<TextView>(R.id.displayView).text.toString())
        assertEquals("Hall 2", row("DeviceName").findViewById<TextView>(R.id.displayView).text.toString())
        assertEquals(View.VISIBLE, row("Setpoint").visibility)

        // an edit in the setpoint's editor reaches the edited configuration only
        val setpoint = profile.getPropertyByName("Setpoint")!!
        val editText = row("Setpoint").findViewById<EditText>(R.id.editorView)
        val editor = editText.onFocusChangeListener
        assertFalse(ui.hasChanges())
        editor.onFocusChange(editText, true)
        editText.setText("60")
        editor.onFocusChange(editText, false)
        assertEquals(BigDecimal(600), model.editedConfiguration.getPropertyValue(setpoint))
        assertEquals(BigDecimal(555), model.configuration.getPropertyValue(setpoint))
        assertTrue(model.isPropertyChanged(setpoint))
        assertTrue(ui.hasChanges())
    }

    @Test
    fun aReturnedConfigurationReplacesTheReadValuesAndOnlyTheHiddenEdits() {
        // ResetConfiguration stands only behind an expert-mode parameter: hidden here
        ui.loadConfigurations(readConfiguration("Setpoint" to BigDecimal(555), "ResetConfiguration" to BigDecimal.ZERO), null, null)
        EventBus.create()!!.apply { ui.bindView(this); initialize() }
        val setpoint = profile.getPropertyByName("Setpoint")!!
        val reset = profile.getPropertyByName("ResetConfiguration")!!
        ui.setParameterValue(model.uiProfile.getParameter("Setpoint")!!, BigDecimal(60))
        val result = Intent().putExtra("updatedConfig", readConfiguration("Setpoint" to BigDecimal(700), "ResetConfiguration" to BigDecimal.ONE).extras)

        // other request codes are left alone
        ConfigurationResultHandler.handleConfigEditResult(activity, ui, 11, 1, result)
        assertEquals(BigDecimal(555), model.configuration.getPropertyValue(setpoint))
        ConfigurationResultHandler.handleConfigEditResult(activity, ui, 12, 1, result)
        assertEquals(BigDecimal(700), model.configuration.getPropertyValue(setpoint))
        // the visible setpoint keeps its edit, the hidden property takes the returned value
        assertEquals(BigDecimal(600), model.editedConfiguration.getPropertyValue(setpoint))
        assertEquals(BigDecimal.ONE, model.editedConfiguration.getPropertyValue(reset))
        // with overwriteEdited every property is replaced
        ConfigurationResultHandler.handleConfigEditResult(activity, ui, 12, 1, result.putExtra("overwriteEdited", true))
        assertEquals(BigDecimal(700), model.editedConfiguration.getPropertyValue(setpoint))
    }

    @Test
    fun aBoundStateShowsItsTitlesAndItsContinueButtonRunsItsAction() {
        var continued = 0
        val state = object : ActivityState {}
        ui.bindState(state, ConfigurationUiImpl.StateDefinition.StateDefinitionBuilder(activity.resources)
            .setTitles("Reset", "Step 1")
            .setBackVisibility { false }
            .setContinueButton(android.R.string.ok) { continued++ }
            .build())
        ui.setUiState(state)

        assertEquals("Reset", activity.findViewById<TextView>(R.id.text_header_1).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_backward).visibility)
        activity.findViewById<View>(R.id.button_forward).performClick()
        ui.onConfirm()
        assertEquals(2, continued)
        assertEquals(state, ui.uiState)
    }
}
