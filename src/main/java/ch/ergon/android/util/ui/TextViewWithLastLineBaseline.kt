/*
 * A text view whose baseline is that of its last line, for baseline alignment, and which sizes
 * itself to fit its widest laid-out line.
 */
package ch.ergon.android.util.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil
import kotlin.math.max

class TextViewWithLastLineBaseline(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun getBaseline(): Int {
        val layout = layout ?: return super.getBaseline()
        val lastLineNumber = layout.lineCount - 1
        return if (lastLineNumber > 0) {
            // This shifts the first-line baseline by the gap to the last line's baseline. For
            // example, line baselines of 20 and 68 add 48.
            super.getBaseline() + (layout.getLineBaseline(lastLineNumber) - layout.getLineBaseline(0))
        } else {
            super.getBaseline()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = layout ?: return
        // The width shrinks to the widest line, rounded up, rather than the width the spec
        // allowed. With no lines the width is 0.
        val maxWidth = (0 until layout.lineCount)
            .map { ceil(layout.getLineWidth(it)).toInt() }
            .maxOrNull() ?: 0
        val width = maxWidth + compoundPaddingLeft + compoundPaddingRight
        val descent = paint?.fontMetricsInt?.descent
        // This adds room below the layout only when the requested last-baseline-to-bottom distance
        // exceeds the font descent.
        val extraHeight = if (descent != null) max(0, lastBaselineToBottomHeight - descent) else 0
        setMeasuredDimension(width, layout.height + compoundPaddingTop + compoundPaddingBottom + extraHeight)
    }
}
