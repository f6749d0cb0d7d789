/*
 * Adapts a java.util.Random that subclasses supply through getRandom to RandomCore, taking bit
 * draws from the high bits of nextInt.
 */
package support.random

import java.util.Random

abstract class JvmRandom : RandomCore() {

    abstract fun getRandom(): Random

    override fun nextBits(bitCount: Int) = takeHighBits(getRandom().nextInt(), bitCount)

    override fun nextInt() = getRandom().nextInt()

    override fun nextIntUntil(until: Int) = getRandom().nextInt(until)

}
