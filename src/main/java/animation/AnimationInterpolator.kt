package animation

import android.animation.TimeInterpolator
import kotlin.math.PI
import kotlin.math.cos

/**
 * Eases in and out, so a pulsing animation slows down at both ends of each leg.
 */
class AnimationInterpolator : TimeInterpolator {
    override fun getInterpolation(input: Float): Float = (cos((input + 1) * PI) / 2.0 + 0.5).toFloat()
}
