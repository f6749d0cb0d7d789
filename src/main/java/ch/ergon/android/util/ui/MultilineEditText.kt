/*
 * An edit text that gives up focus when the back key arrives before the input method sees it.
 */
package ch.ergon.android.util.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class MultilineEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key here, so the input method never receives it.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus()
            true
        } else super.onKeyPreIme(keyCode, event)
    }
}
