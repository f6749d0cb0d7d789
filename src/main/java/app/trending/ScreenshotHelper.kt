/*
 * Copies a view's on-screen pixels into a new bitmap with PixelCopy and hands the bitmap to a
 * callback asynchronously. takeScreenshot sizes the bitmap to the view, finds the view's rectangle
 * in window coordinates and requests the copy. The companion's onCopyResult then passes the bitmap
 * on only when the copy succeeded. Otherwise it just logs the result code.
 */
package app.trending

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.view.PixelCopy
import android.view.View
import ch.ergon.android.util.LogManager.TagLogger as Logger

class ScreenshotHelper {
    companion object {
        private val log = Logger(ScreenshotHelper::class.java)
        private fun onCopyResult(callback: (Bitmap) -> Unit, bitmap: Bitmap, copyResult: Int) {
            if (copyResult == PixelCopy.SUCCESS) {
                callback(bitmap)
            } else {
                log.error("Error while taking screenshot %s", copyResult)
            }
        }
    }

    fun takeScreenshot(view: View, activity: Activity, callback: (Bitmap) -> Unit) {
        // Does nothing when the activity has no window, and the callback is then never invoked.
        activity.window?.let { window ->
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val viewLocation = IntArray(2)
            view.getLocationInWindow(viewLocation)
            try {
                // The result arrives through a Handler bound to the calling thread's looper, so
                // the caller must be on a looper thread such as the main thread.
                PixelCopy.request(window, Rect(viewLocation[0],
                                               viewLocation[1],
                                               viewLocation[0] + view.width,
                                               viewLocation[1] + view.height),
                                  bitmap, { copyResult -> onCopyResult(callback, bitmap, copyResult) }, Handler())
            } catch (e: IllegalArgumentException) {
                // PixelCopy may throw IllegalArgumentException, make sure to handle it
                log.error("Screenshots may only be taken from from Window's with a non-null DecorView.")
            }
        }
    }
}
