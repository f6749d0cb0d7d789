package header

import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.DimenRes

/**
 * Styles a screen header line: its text, its text size and its height, both from dimensions.
 */
object HeaderHelper {

    @JvmStatic
    fun applyTextStyle(view: TextView, text: CharSequence?, @DimenRes textSize: Int, @DimenRes height: Int) {
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(textSize))
        view.minHeight = view.resources.getDimensionPixelSize(height)
    }
}
