/*
 * Random source that hands every call to the calling thread's ThreadLocalRandom, so each thread
 * draws from its own generator.
 */
package random.impl

import support.random.JvmRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * [JvmRandom] backed by the JVM [ThreadLocalRandom].
 */
public class ThreadLocalRandomSource : JvmRandom() {
    /**
     * from is inclusive and until exclusive; until must exceed from, or ThreadLocalRandom throws.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
