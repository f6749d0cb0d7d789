/*
 * Double-to-integer rounding that rejects NaN; roundToInt clamps out-of-range values to the Int
 * limits, while roundToLong relies on Math.round's saturation.
 */
package math

public fun kotlin.Double.roundToInt(): kotlin.Int {
    if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    return if (this > Int.MAX_VALUE) Int.MAX_VALUE else if (this < Int.MIN_VALUE) Int.MIN_VALUE else Math.round(this).toInt()
}

public fun kotlin.Double.roundToLong(): kotlin.Long {
    if (isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
    return Math.round(this)
}
