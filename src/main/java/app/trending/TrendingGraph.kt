/*
 * Draws a scrolling trend chart on an MPAndroidChart LineChart, with every parameter rescaled to a
 * shared 0 to 100 band on the right axis. The constructor styles the chart, creates one
 * ParameterSeries per config and registers its data sets. Each addSample call moves the time
 * window and clears the right-axis limit lines. It then normalizes each value and walks the values
 * from lowest to highest, pushing title and value labels upward so they do not overlap. Labels are
 * limit lines, so they are rebuilt on every sample.
 */
package app.trending

import android.graphics.Color
import android.graphics.Typeface
import androidx.core.graphics.ColorUtils
import ch.evvarix.nfcapp.R
import ch.ergon.android.util.LogManager.TagLogger as Logger
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

open class TrendingGraph(
    resourcesWrapper: ContextResources,
    private val chart: LineChart,
    parameterConfigs: List<GraphParameterConfig>,
    sampleIntervalSec: Int,
    maxSamples: Int,
) {
    companion object {
        private val log = Logger(TrendingGraph::class.java)
    }

    private val resources: ContextResources

    /**
     * Keyed by config value, so identical configs collapse into one series; toMap keeps list
     * order, which addSample relies on. Configs past the fifth all take the first line color.
     */
    private val seriesByParameter =
        (parameterConfigs.indices).map { index -> parameterConfigs[index] to ParameterSeries(
            resourcesWrapper.getColor(lineColors.getOrElse(index) { lineColors.first() }),
            parameterConfigs[index].isInterpolated,
            maxSamples)
        }.toMap()
    private val normalTypeface: Typeface
    private val boldTypeface: Typeface
    /**
     * Seconds spanned by maxSamples points. For example, 61 samples every 1 s give 60, so the axis
     * shows 60 s of history and halfWindow, 30 s, of space ahead.
     */
    private val windowWidth = (maxSamples - 1) * 1.0f * sampleIntervalSec
    private val halfWindow = windowWidth / 2

    init {
        resources = resourcesWrapper
        // The non-null assertions throw when a font is not returned.
        normalTypeface = resources.getTypeface(R.font.default_regular)!!
        boldTypeface = resources.getTypeface(R.font.default_bold)!!

        with(chart) {
            description.isEnabled = false
            setDrawGridBackground(false)
            setTouchEnabled(false)
            legend.isEnabled = false

            setData(LineData())

            with(xAxis) {
                isEnabled = true
                position = XAxis.XAxisPosition.BOTTOM
                setDrawGridLines(false)
                setDrawLabels(false)
                setDrawAxisLine(true)
                setDrawLimitLinesBehindData(false)
            }

            with(axisRight) {
                isEnabled = true
                setDrawGridLines(false)
                setDrawLimitLinesBehindData(false)
                setDrawLabels(false)
                setDrawAxisLine(true)
                axisMinimum = -25f
                // Allows 12 units per series above the normalized top of 100, e.g. 3 series give
                // 136; the -25 minimum leaves room below the baseline at -10.
                axisMaximum = seriesByParameter.values.size * 12f + 100f
            }

            axisLeft.isEnabled = false
        }

        updateXAxis(0)

        // Reversed so the first configured parameter's data sets are added last and drawn over the
        // others.
        for (entry in seriesByParameter.values.reversed()) {
            entry.addToChart(chart)
        }

        addZeroLine()
    }

    /**
     * Dark-gray baseline at -10, just under normalized 0; it must be re-added whenever right-axis
     * limit lines are cleared.
     */
    private fun addZeroLine() {
        chart.axisRight.addLimitLine(LimitLine(-10f).apply {
            lineColor = Color.DKGRAY
            lineWidth = 2f
        })
    }

    /**
     * Orders samples by normalized y ascending, so addSample places labels from the bottom up.
     */
    private class SampleComparator : Comparator<Pair<Pair<Number, Float>, GraphParameterConfig>> {
        override fun compare(o1: Pair<Pair<Number, Float>, GraphParameterConfig>, o2: Pair<Pair<Number, Float>, GraphParameterConfig>): Int {
            return compareValues(o1.first.second, o2.first.second)
        }
    }

    private fun addDataPoint(
        dataSetConfig: ParameterSeries,
        timeSeconds: Int,
        normalizedValue: Float,
        titleLabel: String,
        static_valueLabel: String,
        nameLabelOffset: Float,
    ) {
        log.debug("Adding data point to graph: timeSeconds = %d, yValue = %.1f, valueLabel = %s", timeSeconds, normalizedValue, static_valueLabel)
        dataSetConfig.addEntry(Entry(timeSeconds.toFloat(), normalizedValue))

        LimitLine(normalizedValue).apply {
            label = titleLabel
            lineColor = Color.TRANSPARENT
            lineWidth = 2f
            labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            yOffset = nameLabelOffset + 4
            typeface = normalTypeface
            textColor = dataSetConfig.color
            textSize = dimenToDp(R.dimen.param_label_height)
            chart.axisRight.addLimitLine(this)
        }
        LimitLine(normalizedValue).apply {
            // The faint guide line at the value's height is drawn only for an unshifted label
            // (offset 0); a shifted label gets a transparent line.
            lineColor = if (nameLabelOffset < 0.1) ColorUtils.setAlphaComponent(dataSetConfig.color, 100) else Color.TRANSPARENT
            lineWidth = 2f
            labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
            label = static_valueLabel
            yOffset = nameLabelOffset + 4
            typeface = boldTypeface
            textColor = dataSetConfig.color
            textSize = dimenToDp(R.dimen.param_label_height)
            chart.axisRight.addLimitLine(this)
        }
    }

    /**
     * getDimension returns pixels while LimitLine text size is set in dp, so 24 px at density 2
     * becomes 12.
     */
    private fun dimenToDp(dimenId: Int): Float {
        return resources.getResources().getDimension(dimenId) / resources.getResources().displayMetrics.density
    }

    private fun formatValue(parameterConfig: GraphParameterConfig, value: Number): String {
        // Parsing the string form avoids binary float noise; e.g. 2.345 with 2 digits rounds half
        // up to 2.35, followed by a space and the unit.
        val v = BigDecimal(value.toString()).setScale(parameterConfig.decimalDigits, RoundingMode.HALF_UP)
        return String.format("%s %s", v, parameterConfig.unit)
    }

    /**
     * Rebuilds the x-axis markers and range. For example, with window 60, half 30 and t 100 the
     * axis runs from 40 to 130, with a current-time line labelled 100 s and a window-start label
     * at 40 reading 38 s.
     */
    private fun updateXAxis(timeSeconds: Int) {
        val center = timeSeconds.toFloat()
        LimitLine(center - windowWidth).apply {
            label = String.format(Locale.US, "%d s", timeSeconds - Math.round(windowWidth) - 2)
            lineColor = Color.TRANSPARENT
            lineWidth = 2f
            labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            textColor = Color.DKGRAY
            textSize = dimenToDp(R.dimen.param_label_height)
            typeface = boldTypeface
        }.also { limitLine ->
            LimitLine(center).apply currentTimeLine@{
                label = String.format(Locale.US, "%d s", timeSeconds)
                lineColor = Color.DKGRAY
                lineWidth = 2f
                labelPosition = LimitLine.LimitLabelPosition.LEFT_BOTTOM
                textColor = Color.DKGRAY
                textSize = dimenToDp(R.dimen.param_label_height)
                typeface = boldTypeface
                chart.xAxis.apply {
                    removeAllLimitLines()
                    // The window-start label appears only once the time exceeds windowWidth, i.e.
                    // after the first full window.
                    if (center > windowWidth) {
                        addLimitLine(limitLine)
                    }
                    addLimitLine(this@currentTimeLine)
                    axisMinimum = center - windowWidth
                    axisMaximum = center + halfWindow
                }
            }
        }
    }

    private fun refreshChart() {
        chart.lineData.notifyDataChanged()
        chart.notifyDataSetChanged()
        chart.postInvalidate()
    }

    /**
     * Maps minValue to 0 and maxValue to 100 linearly; e.g. range 20 to 70 and value 45 give (45 -
     * 20) * 2 = 50.
     */
    private fun normalize(value: Number, parameterConfig: GraphParameterConfig): Float {
        val scale = 100f / (parameterConfig.maxValue - parameterConfig.minValue)
        val translation = 0f - parameterConfig.minValue
        val floatValue = value.toFloat()
        val transformedValue = floatValue + translation
        return transformedValue * scale
    }

    open fun addSample(sampleTimeSeconds: Int, parameterValues: List<Number>) {
        updateXAxis(sampleTimeSeconds)

        // Clearing drops the previous sample's labels and the baseline, hence addZeroLine right
        // after.
        chart.axisRight.removeAllLimitLines()
        addZeroLine()

        // Values pair with configs by position in parameterConfigs order; zip stops at the shorter
        // list, so extra values or configs are skipped.
        parameterValues.zip(parameterValues.zip(seriesByParameter.keys)
                .map { (value, config) -> normalize(value, config) })
            .zip(seriesByParameter.keys)
            .sortedWith(SampleComparator())
            .fold(Pair(-15f, 0f)) { previous, (valueAndFloat, config) ->
                val (value, floatY) = valueAndFloat
                // Starting from (-15, 0), the lowest label moves only if its y is below 0. Each
                // later label stays at least 15 above the previous label's shifted height. For
                // example, y 40 then 45 gives offsets 0 and 10 (label at 55), and a third value at
                // 50 gets 20 (label at 70).
                val (previousEntryY, previousOffset) = previous
                // shift the labels up when they would overlap the labels of the previous value
                val offset = if (floatY < (previousEntryY + previousOffset + 15f)) (-(floatY - previousEntryY) + previousOffset + 15f) else 0f
                val parameterConfig = config
                val static_valueLabel = formatValue(parameterConfig, value)
                // The lookup cannot miss, since config comes from the map's own keys.
                val dataSetConfig = seriesByParameter[parameterConfig]!!
                addDataPoint(dataSetConfig, sampleTimeSeconds, floatY, parameterConfig.title, static_valueLabel, offset)
                Pair(floatY, offset)
            }
        refreshChart()
    }
}
