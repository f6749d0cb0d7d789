package app.trending

import android.graphics.Color
import ch.evvarix.nfcapp.R
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TrendingGraphTest {

    private val context = RuntimeEnvironment.getApplication()
    private val chart = LineChart(context)
    private val flow = GraphParameterConfig("Flow", 0f, 100f, 1, "%", true)
    private val pressure = GraphParameterConfig("Pressure", 0f, 10f, 2, "Pa", false)
    private val graph = TrendingGraph(ContextResources(context), chart, listOf(flow, pressure), 1, 3)

    @Test
    fun samplesAreNormalizedKeptInTheWindowAndLabelledWithoutOverlap() {
        // per parameter a line and a circle for the newest point; the first parameter is added last (drawn on top)
        val sets = chart.lineData.dataSets
        assertEquals(4, sets.size)
        assertEquals(context.getColor(R.color.trending_graph_line_color_1), sets[2].color)
        assertEquals(context.getColor(R.color.trending_graph_line_color_2), sets[0].color)

        for (second in 0..3) {
            graph.addSample(second, listOf(50, 5.2 + second))
        }
        // at most maxSamples points on the line, only the newest on the circle set
        val flowLine = sets[2]
        assertEquals(listOf(1f, 2f, 3f), flowLine.entries.map { it.x })
        assertEquals(50f, flowLine.entries.last().y, 0.001f)
        assertEquals(listOf(3f), sets[3].entries.map { it.x })
        assertEquals(82f, sets[0].entries.last().y, 0.001f)

        // window of (3 - 1) * 1 s before the newest sample, half of it after
        assertEquals(1f, chart.xAxis.axisMinimum)
        assertEquals(4f, chart.xAxis.axisMaximum)
        assertEquals(124f, chart.axisRight.axisMaximum)

        graph.addSample(4, listOf(50, 5.2))
        val lines = chart.axisRight.limitLines
        // the zero line, then name and value label per parameter, lowest value first
        assertEquals(listOf(-10f, 50f, 50f, 52f, 52f), lines.map { it.limit })
        assertEquals(listOf("", "Flow", "50.0 %", "Pressure", "5.20 Pa"), lines.map { it.label })
        // pressure's labels would overlap flow's: they are shifted up and its value line is not drawn
        assertEquals(listOf(4f, 4f, 17f, 17f), lines.drop(1).map { it.yOffset })
        assertEquals(Color.TRANSPARENT, lines[4].lineColor)
    }
}
