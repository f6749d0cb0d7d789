/*
 * Decides from the live values in the configuration UI whether the connected device is a MID
 * device and whether its MID lock is set. It does this by comparing check parameters from the UI
 * profile with configured values. It also turns the selected template's content definition and the
 * current parameter values into report data. selectedTemplate must be set before
 * findContentDefinition or buildReportData is called, since both dereference it with !!.
 */
package app.mid

import android.content.res.Resources
import ch.evvarix.nfcapp.cloud.ReportTemplateData
import ch.evvarix.nfcapp.model.ui.DisplayParameter
import ch.evvarix.nfcapp.model.ui.QuataDorConfiguration
import ch.evvarix.nfcapp.model.ui.ZalveNixConfiguration
import ch.evvarix.nfcapp.model.ui.ZalveNixContentDefinition
import ch.evvarix.nfcapp.model.ui.ZalveNixTemplate
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.UiProfile
import ch.evvarix.nfcapp.profile.UnitConverter
import ch.evvarix.nfcapp.ui.activities.ConfigurationUi
import java.math.BigDecimal

data class MidModel(
    private val configurationUi: ConfigurationUi,
    private val unitConverter: UnitConverter,
    private val fullUiProfile: UiProfile,
    var selectedTemplate: ZalveNixTemplate? = null,
    private val resources: Resources
) {

    val activationConfiguration: QuataDorConfiguration = fullUiProfile.quataDorConfiguration
    val reportConfiguration: ZalveNixConfiguration = fullUiProfile.zalveNixConfiguration

    /**
     * Recomputed on each read, so it follows the current parameter values.
     */
    val midState: MidStatus
        get() = if (isMidDevice()) MidStatus.MID else MidStatus.NON_MID

    val isLocked: Boolean
        get() = matches(this.activationConfiguration.midLockedCheckParameter, activationConfiguration.midLockedCheckParameterActivatedValue)

    fun getUiProfile(): UiProfile {
        return fullUiProfile
    }

    private fun isMidDevice(): Boolean {
        return matches(
            activationConfiguration.midDeviceCheckParameter,
            activationConfiguration.midDeviceCheckParameterIsMidDeviceValue
        )
    }

    /**
     * For NUMBER the expected value must be a Double when the parameter has decimal digits and an
     * Int otherwise, and for STRING it must be a String, or the cast throws; any other display
     * type never matches.
     */
    private fun matches(parameter: DisplayParameter, value: Any?): Boolean {
        return when {
            // An ENUM matches when the current value is a TranslatedString whose name equals the
            // expected value.
            parameter.displayType == DisplayParameter.DisplayType.ENUM -> configurationUi.getParameterValue(parameter) is TranslatedString &&
                    (configurationUi.getParameterValue(parameter) as TranslatedString).name == value
            parameter.displayType == DisplayParameter.DisplayType.NUMBER -> if (parameter.getDecimalDigits(unitConverter) > 0) {
                // Compared by numeric value regardless of scale: 2.50 and 2.5 match.
                (configurationUi.getParameterValue(parameter) as? BigDecimal)?.compareTo(BigDecimal.valueOf(value as Double)) == 0
            } else {
                // BigDecimal equals also compares scale, so an expected 3 matches a current value
                // of scale 0 but not one written as 3.0.
                configurationUi.getParameterValue(parameter) == BigDecimal(value as Int)
            }
            parameter.displayType == DisplayParameter.DisplayType.STRING -> configurationUi.getParameterValue(parameter) == value as String
            else -> false

        }
    }

    /**
     * Throws if no template is selected or if no content definition has the template's
     * contentDefinitionId.
     */
    fun findContentDefinition(): ZalveNixContentDefinition {
        return reportConfiguration.contentDefinitions.first { definition -> definition.id == selectedTemplate!!.contentDefinitionId }
    }

    fun clearSelectedTemplate() {
        selectedTemplate = null
    }

    fun buildReportData(images: List<ZalveNixImage>): ReportTemplateData {
        // build parameter
        val parameter = mutableMapOf<String, Any>()

        val language = selectedTemplate!!.language
        val templateId = selectedTemplate!!.id

        // add image
        if (images.isNotEmpty()) {
            parameter["installationImages"] = imagesToList(images)
        }

        // add parameter
        val contentDefinition = findContentDefinition()
        // Mapped values are added after the images, so a mapping named installationImages would
        // replace the image list.
        parameter += contentDefinition.parameterMapping.map { (parameterName, displayParameter) ->
            parameterName to when (displayParameter.displayType) {
                DisplayParameter.DisplayType.ENUM ->
                    enumValuesToList(displayParameter)
                // NUMBER values are passed through as read, without the empty-string default used
                // for the other types.
                DisplayParameter.DisplayType.NUMBER ->
                    configurationUi.getParameterValue(displayParameter)
                else ->
                    displayValue(displayParameter)
            }
        }.toMap()

        // Throws if the selected template has no id.
        return ReportTemplateData(templateId!!, language, parameter)
    }

    private fun imagesToList(images: List<ZalveNixImage>): Any {
        return images.map { image ->
            mapOf(
                "comment" to image.comment,
                "image" to image.base64EncodedImage,
                "width" to image.width,
                "height" to image.height
            )
        }
    }

    private fun enumValuesToList(displayParameter: DisplayParameter): Any {
        // Example: with entries A to On and B to Off and a current value of Off, the list holds A
        // unselected and B selected, each label translated into the template's language; an entry
        // value that is not a TranslatedString makes the cast throw.
        return displayParameter.getEnumValues().map { entry ->
            mapOf(
                "value" to entry.key,
                "label" to ((entry.value as TranslatedString).getTranslation(selectedTemplate!!.language.getLanguageIdentifier())),
                "selected" to (entry.value == configurationUi.getParameterValue(displayParameter))
            )
        }.toList()
    }

    private fun displayValue(displayParameter: DisplayParameter): Any {
        // A missing value becomes an empty string.
        return configurationUi.getParameterValue(displayParameter) ?: ""
    }

    companion object
}
