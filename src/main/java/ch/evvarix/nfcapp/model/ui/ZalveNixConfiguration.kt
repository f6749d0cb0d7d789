package ch.evvarix.nfcapp.model.ui

import ch.evvarix.nfcapp.profile.validation.ValidZalveNixContentDefinition
import ch.evvarix.nfcapp.profile.validation.ValidZalveNixTemplate

/**
 * The MID report (ButtonAction.START_MID_REPORT): report templates, each filled by a content definition.
 */
data class ZalveNixConfiguration(
    @field:ValidZalveNixContentDefinition val contentDefinitions: List<ZalveNixContentDefinition> = emptyList(),
    @field:ValidZalveNixTemplate val templates: List<ZalveNixTemplate> = emptyList(),
)

/** What a MID report shows: its sections and the report variables mapped to parameters. */
data class ZalveNixContentDefinition(
    val id: String?,
    val informationSections: List<Section> = emptyList(),
    val additionalInformationSections: List<Section> = emptyList(),
    val parameterMapping: Map<String, DisplayParameter> = emptyMap(),
)

/** A report template in one language, filled by the content definition it names. */
data class ZalveNixTemplate(
    val id: String?,
    val name: TranslatedString? = null,
    val contentDefinitionId: String?,
    val language: Language = Language.EN,
)
