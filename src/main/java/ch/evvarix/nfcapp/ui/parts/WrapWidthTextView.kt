/*
 * TextView whose measured width shrinks to its widest laid-out line plus horizontal compound
 * padding, so wrapped text does not keep the full width.
 */
package ch.evvarix.nfcapp.ui.parts

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

class WrapWidthTextView(context: Context, attrs: AttributeSet?) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Shrink the measured width to the widest laid-out line
        val width = (0 until layout.lineCount).maxOf { layout.getLineWidth(it) }
        // ceil rounds fractional line widths up, so 120.3 becomes 121.
        setMeasuredDimension(ceil(width).toInt() + compoundPaddingLeft + compoundPaddingRight, measuredHeight)
    }
}
