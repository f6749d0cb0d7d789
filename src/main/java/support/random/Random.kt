/*
 * Range checks and bit helpers for the random generators.
 */
package support.random

internal fun rangeEmptyMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

internal fun checkRangeNotEmpty(from: Int, until: Int) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * Gives the index of the highest set bit: 8 gives 31 - 28 = 3, and 0 gives -1.
 */
internal fun floorLog2(value: Int) = 31 - Integer.numberOfLeadingZeros(value)

/**
 * Keeps the top bitCount bits. The mask is 0 only when bitCount is 0, where ushr 32 would return
 * value unshifted.
 */
internal fun takeHighBits(value: Int, bitCount: Int) = (value ushr (32 - bitCount)) and (-bitCount shr 31)
