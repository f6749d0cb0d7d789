/*
 * Per-parameter settings: range for normalizing to 0–100, label text and rounding, curve
 * smoothing.
 */
package app.trending

data class GraphParameterConfig(val title: String, val minValue: Float, val maxValue: Float, val decimalDigits: Int, val unit: String, val isInterpolated: Boolean)
