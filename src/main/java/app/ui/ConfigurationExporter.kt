package app.ui

import android.content.Context
import androidx.core.text.HtmlCompat
import app.device.config.ConfigurationUi
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.DisplayParameter.DisplayType
import ch.evvarix.nfcapp.model.ui.Screen
import ch.evvarix.nfcapp.model.ui.Screen.ScreenLayout
import ch.evvarix.nfcapp.model.ui.Section
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.profile.UnitConverter
import com.google.common.base.Joiner
import com.google.common.base.MoreObjects
import com.google.common.base.Strings
import java.text.DateFormat

/**
 * Configuration exporter.
 */
class ConfigurationExporter(private val context: Context, private val unitConverter: UnitConverter) {

    /**
     * The line separator falls back to "\n" when the system property is absent. The joiner skips
     * nulls, so a section without a title adds no title line.
     */
    companion object {

        /** Line separator. */
        private val lineSeparator = System.getProperty("line.separator") ?: "\n"

        /** Line joiner. */
        private val joiner = Joiner.on(lineSeparator).skipNulls()
    }

    /** UI model. */
    private lateinit var configurationUiModel: ConfigurationUi

    /**
     * Format date.
     *
     * @return formatted date
     */
    private fun formatDate(): String? = configurationUiModel.editedConfiguration.metaData?.timestampCopy
        ?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, context.resources.configuration.locale).format(it) }

    /**
     * Get device type.
     *
     * @return device type parameter value
     */
    private fun getDeviceType(): Any? = getParameterValue("DeviceType")

    /**
     * Get parameter value.
     *
     * @param displayParameterName parameter name
     * @return parameter value, `-` if the parameter does not exist
     */
    private fun getParameterValue(displayParameterName: String): Any? =
        configurationUiModel.uiProfile
            .getParameter(displayParameterName)
            .let { if (it != null) configurationUiModel.getDisplayValue(it) else "-" }

    /**
     * Build header text.
     *
     * @return header text.
     */
    private fun buildHeader(): String = String.format("%s%n%s%n%s%n%s%n%n",
            getParameterValue("SetDeviceInstallationLocation"),
            getParameterValue("DeviceMpSerialNumber"),
            getDeviceType(),
            formatDate())

    /**
     * Build section title.
     *
     * @param sectionIndex section index
     * @param section section
     * @return section title
     */
    private fun buildSectionTitle(sectionIndex: Int, section: Section): String? =
            section.title?.let {
                // Only the first section gets no leading separator; later titles start with a
                // blank line, e.g. "--A--" then "\n--B--".
                val sectionHeader = if (sectionIndex > 0) lineSeparator else ""
                String.format("%s--%s--", sectionHeader, it.getTranslation(context.resources))
            }

    /**
     * Build screen text.
     *
     * @param screen screen
     * @return screen text.
     */
    private fun buildScreenText(screen: Screen): String {

        // collect all visible text for all parameters on the screen
        val text = StringBuilder()
        // The index also counts hidden sections, so if section 0 is hidden, section 1's title
        // still gets the leading blank line.
        for ((index, section) in screen.sections.withIndex()) {
            if (configurationUiModel.visibility.isSectionVisible(section)) {
                val sectionTitle = buildSectionTitle(index, section)
                val sectionContents = section.parameters.filter {
                    // Buttons are never exported, even when visible.
                    configurationUiModel.visibility.isParameterVisible(it) && it.displayType !== DisplayType.BUTTON
                }.mapNotNull {
                    // Parameters without a translated title yield null and are dropped here.
                    buildParameterLine(it)
                }.joinToString(lineSeparator)

                // The trailing "" makes the joined block end with a separator. An empty contents
                // string is not null, so a titled section with no lines still gives "--T--" plus
                // two separators.
                text.append(joiner.join(sectionTitle, sectionContents, ""))
            }
        }
        return text.toString();
    }

    /**
     * Build parameter line.
     *
     * @param parameter parameter
     * @return parameter text
     */
    private fun buildParameterLine(parameter: DisplayParameter): String? {

        val res = context.resources
        // ignore parameters without title
        val title = parameter.displayTitle?.getTranslation(res)
        // A parameter whose title is null or translates to an empty string is left out entirely.
        if (Strings.isNullOrEmpty(title)) {
            return null
        }

        var value = configurationUiModel.getDisplayValue(parameter)
        // Translated values are resolved against the current resources so they print as text.
        if (value is TranslatedString) {
            value = value.getTranslation(res)
        }

        // parameter text
        val units = MoreObjects.firstNonNull(unitConverter.getDisplayUnitText(parameter), TranslatedString.empty()).getTranslation(res)
        // WARNING parameters print only their title, without value or unit.
        val parameterLine = if (parameter.displayType !== DisplayType.WARNING) {
            // A null value prints as "-" without a unit, e.g. "Flow: - ". Otherwise it reads like
            // "Flow: 12 l/s".
            String.format("%s: %s %s", title, MoreObjects.firstNonNull(value, "-"), if (value == null) "" else units)
        } else {
            title.toString()
        }
        // The line is parsed as HTML, so markup and entities in titles, values or units come out
        // as plain text.
        return HtmlCompat.fromHtml(parameterLine, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    /**
     * Get export subject.
     *
     * @return export subject
     */
    val exportSubject: String
        get() = String.format("%s [%s]", context.getString(R.string.configuration_export_subject, getDeviceType()), formatDate())

    /**
     * Build export text.
     *
     * @return export text
     */
    fun buildExportText(): String {

        // collect all text
        val text = StringBuilder(buildHeader())
        for (screen in configurationUiModel.uiProfile.screens) {
            if (screen.layout !== ScreenLayout.DEVICE_VALUES && screen.layout !== ScreenLayout.ADVANCED_OPERATIONS) {
                // do not include device value or advanced operations screens
                val screenTitle = String.format("[%s]%n", context.getString(screen.layout.titleStringId))
                text.append(screenTitle)
                text.append(buildScreenText(screen))
                // A separator ends each exported screen, leaving a gap before the next screen
                // title.
                text.append(lineSeparator)
            }
        }
        return text.toString()
    }

    /**
     * Set configuration UI model.
     *
     * @param configurationUiModel UI model
     */
    fun setConfigurationUiModel(configurationUiModel: ConfigurationUi) {
        // Must be called before exportSubject or buildExportText. The model is lateinit, so
        // reading it earlier throws UninitializedPropertyAccessException.
        this.configurationUiModel = configurationUiModel
    }
}
