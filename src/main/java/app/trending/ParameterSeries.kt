/*
 * Keeps one parameter's two chart data sets on the right axis: a colored trail of up to maxSamples
 * points, and a single large circle marking the newest point. addToChart registers both with a
 * chart that already has LineData. After that, each addEntry call appends the point to both sets.
 */
package app.trending

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet

class ParameterSeries(val color: Int, interpolated: Boolean, private val maxSamples: Int) {
    /**
     * Built by createDynamicDataSet: the line trail, linear or cubic, capped at maxSamples
     * entries.
     */
    private val currentValueSet: LineDataSet = createDynamicDataSet(color, interpolated)
    /**
     * Built by createCurrentValueSet: holds only the latest entry, drawn as a filled circle of
     * radius 8.
     */
    private val dynamicDataSet: LineDataSet = createCurrentValueSet(color)

    private fun createCurrentValueSet(color: Int): LineDataSet {
        val currentValueSet = LineDataSet(null, "Current Value")
        currentValueSet.axisDependency = YAxis.AxisDependency.RIGHT
        currentValueSet.setDrawCircles(true)
        currentValueSet.setCircleColor(color) // circle color
        currentValueSet.circleRadius = 8f
        currentValueSet.setDrawCircleHole(false)
        currentValueSet.setDrawValues(false)
        currentValueSet.setDrawHorizontalHighlightIndicator(false)
        return currentValueSet
    }

    private fun createDynamicDataSet(color: Int, interpolated: Boolean): LineDataSet {
        val dynamicDataSet = LineDataSet(null, "Dynamic Data")
        dynamicDataSet.axisDependency = YAxis.AxisDependency.RIGHT
        dynamicDataSet.color = color // lines color
        dynamicDataSet.lineWidth = 3f
        dynamicDataSet.setDrawCircles(false)
        dynamicDataSet.setCircleColor(color) // circle color
        dynamicDataSet.setDrawCircleHole(false)
        dynamicDataSet.circleRadius = 2.5f
        dynamicDataSet.setDrawValues(false)
        dynamicDataSet.mode = if (interpolated) LineDataSet.Mode.CUBIC_BEZIER else LineDataSet.Mode.LINEAR
        return dynamicDataSet
    }

    fun addEntry(entry: Entry) {
        // Drops the oldest point first, so with maxSamples 3 the fourth sample leaves samples 2 to
        // 4.
        if (currentValueSet.entryCount >= maxSamples) {
            currentValueSet.removeFirst()
        }
        currentValueSet.addEntry(entry)
        // Clearing the previous point keeps this set at a single entry.
        dynamicDataSet.removeFirst()
        dynamicDataSet.addEntry(entry)
    }

    fun addToChart(chart: LineChart) {
        chart.lineData.addDataSet(currentValueSet)
        chart.lineData.addDataSet(dynamicDataSet)
    }
}
