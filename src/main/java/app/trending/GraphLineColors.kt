/*
 * Series color resource IDs by index; TrendingGraph reuses the first beyond these five.
 */
package app.trending

import ch.evvarix.nfcapp.R

val lineColors: List<Int> = listOf(
    R.color.trending_graph_line_color_1,
    R.color.trending_graph_line_color_2,
    R.color.trending_graph_line_color_3,
    R.color.trending_graph_line_color_4,
    R.color.trending_graph_line_color_5)
