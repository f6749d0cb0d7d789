package ch.evvarix.nfcapp.cloud

import annotations.AnalyticsEvent
import ch.evvarix.nfcapp.model.ui.Language

/**
 * Data holder class for the report template data
 * @param templateId id of the template
 * @param language language of the report
 * @param values data of report template
 */
@AnalyticsEvent
data class ReportTemplateData (
    val templateId: String,
    val language: Language,
    val values: Map<String, Any>
)
