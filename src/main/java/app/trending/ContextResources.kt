/*
 * Wraps a Context's color, font and Resources lookups behind open methods, so TrendingGraph can be
 * given a subclass in their place.
 */
package app.trending

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

open class ContextResources(private val context: Context) {

    open fun getColor(colorId: Int) = ContextCompat.getColor(context, colorId)

    open fun getResources(): Resources = context.resources

    open fun getTypeface(id: Int): Typeface? = ResourcesCompat.getFont(context, id)
}
