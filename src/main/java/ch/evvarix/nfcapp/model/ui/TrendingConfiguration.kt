package ch.evvarix.nfcapp.model.ui

/**
 * The trend chart of a parameter as written in the UI profile; parameters are named
 * ([TrendingConfigurationMapper] looks them up).
 */
data class TrendingConfiguration(
    val title: TranslatedString? = null,
    val sampleIntervalSeconds: Int = 2,
    val numberSamplesShownInGraph: Int = 60,
    val graphDataRows: List<DataRowConfiguration> = emptyList(),
    val controlParameter: String? = null,
    val controlParameterSetValue: String? = null,
)

/** One line of a trend chart: the parameter shown and the parameters giving the axis limits. */
data class DataRowConfiguration(
    val valueParameter: String,
    val axisMinParameter: String? = null,
    val axisMaxParameter: String? = null,
    val interpolated: Boolean = false,
)

/** One line of a trend chart with its parameters looked up. */
data class TrendingParameter(
    val valueParameter: DisplayParameter?,
    val axisMinParameter: DisplayParameter?,
    val axisMaxParameter: DisplayParameter?,
    val interpolated: Boolean,
) {
    val parameter: DisplayParameter? get() = valueParameter
    val minLimit: DisplayParameter? get() = axisMinParameter
    val maxLimit: DisplayParameter? get() = axisMaxParameter
}

/** A trend chart with its parameters looked up in the UI profile. */
data class ResolvedTrendingConfiguration(
    val title: TranslatedString?,
    val sampleIntervalSeconds: Int,
    val numberSamplesShown: Int,
    val trendingParameters: List<TrendingParameter>,
    val controlParameter: DisplayParameter?,
    val controlSetValue: String?,
) {
    /** The parameters of the lines, in order. */
    val parameters: List<TrendingParameter> get() = trendingParameters
    /** The control parameter, shown above the chart. */
    val parameter: DisplayParameter? get() = controlParameter
    val enumValueName: String? get() = controlSetValue
    val interval: Int get() = sampleIntervalSeconds
    val windowSize: Int get() = numberSamplesShown
}

object TrendingConfigurationMapper {
    /** Looks up the named parameters of the trend chart in the UI profile (null where there is none). */
    @JvmStatic
    fun map(uiProfile: UiProfile, configuration: TrendingConfiguration): ResolvedTrendingConfiguration = ResolvedTrendingConfiguration(
        configuration.title,
        configuration.sampleIntervalSeconds,
        configuration.numberSamplesShownInGraph,
        configuration.graphDataRows.map {
            TrendingParameter(
                uiProfile.getParameter(it.valueParameter),
                it.axisMinParameter?.let { name -> uiProfile.getParameter(name) },
                it.axisMaxParameter?.let { name -> uiProfile.getParameter(name) },
                it.interpolated,
            )
        },
        configuration.controlParameter?.let { uiProfile.getParameter(it) },
        configuration.controlParameterSetValue,
    )
}

/** The chart of a parameter of the UI profile, ready to be drawn. */
fun createChartConfiguration(uiProfile: UiProfile, configuration: TrendingConfiguration): ResolvedTrendingConfiguration =
    TrendingConfigurationMapper.map(uiProfile, configuration)
