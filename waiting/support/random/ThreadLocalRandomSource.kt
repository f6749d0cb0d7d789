/*
 * A JvmRandom that fetches its generator from a ThreadLocalRandomHolder on every call.
 */
package support.random

import java.util.Random

internal class ThreadLocalRandomSource() : JvmRandom() {
    private val threadLocalRandom = ThreadLocalRandomHolder()

    override fun getRandom(): Random {
        return threadLocalRandom.get()
    }
}
