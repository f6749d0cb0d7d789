package support.random

import java.io.Serializable
import support.platform.PlatformSupport

abstract class RandomCore {
    /**
     * Generates one uniformly distributed random `Int`.
     */
    abstract fun nextInt(): Int

    /**
     * Generates one uniformly distributed random `Int` within the range from 0 (inclusive) to [until] (exclusive).
     */
    abstract fun nextIntUntil(until: Int): Int

    /**
     * Generates one uniformly distributed random `Int` within the range from [from] (inclusive) to [until] (exclusive).
     * Requires `from < until`.
     */
    open fun nextInt(from: Int, until: Int): Int {
        checkRangeNotEmpty(from, until)

        val diff = until - from

        return when {
            // A diff of Int.MIN_VALUE means the span overflowed to exactly 2^31, which the
            // power-of-two branch still handles with floorLog2 = 31.
            diff > 0 || diff == Int.MIN_VALUE -> {
                // x and -x isolates the lowest set bit, so this holds only when one bit is set,
                // e.g. 8 and -8 = 8.
                if ((diff and -diff) == diff) {
                    // diff is a power of two
                    val bitCount = floorLog2(diff)
                    from + nextBits(bitCount)
                }
                else {
                    // reject draws from the incomplete last block to keep the result uniform
                    var bits: Int
                    var value: Int
                    // bits - value is where the block of diff values starts. Adding diff - 1 goes
                    // negative when that block runs past Int.MAX_VALUE, so such draws are retried.
                    do {
                        bits = nextInt() ushr 1
                        value = bits % diff
                    } while (bits - value + (diff - 1) < 0)

                    from + value
                }
            }
            else -> {
                // the range does not fit into a positive Int: draw until the value lies inside it
                var r: Int
                // The span exceeds 2^31 here, so each draw lands inside with probability above one
                // half.
                do {
                    r = nextInt()
                } while (from > r || r >= until)

                r
            }
        }
    }

    /**
     * Generates [bitCount] random bits (0 <= [bitCount] <= 32)
     */
    abstract fun nextBits(bitCount: Int): Int

    companion object Default : RandomCore(), Serializable {
        private val platformRandom: RandomCore = PlatformSupport.current.defaultRandom()

        override fun nextBits(bitCount: Int) = platformRandom.nextBits(bitCount)
        override fun nextInt() = platformRandom.nextInt()
        override fun nextIntUntil(until: Int) = platformRandom.nextIntUntil(until)

        override fun nextInt(from: Int, until: Int) = platformRandom.nextInt(from, until)

    }
}
