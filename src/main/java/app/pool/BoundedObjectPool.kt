/*
 * Holds up to a fixed number of idle instances in an array used as a stack. release pushes an
 * instance, acquire pops the most recently released one, and a full pool refuses further releases.
 */
package app.pool

open class BoundedObjectPool<T : Any>(maxPoolSize: Int) : ObjectPool<T> {

    private val pool: Array<Any?>
    private var size: Int = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    private operator fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Uses an identity check: releasing an instance already held throws IllegalStateException,
        // and a full pool returns false.
        check(!(instance in this)) { "Already in the pool!" }
        val size = this.size
        if (size < pool.size) {
            pool[size] = instance
            this.size = size + 1
            return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        if (size > 0) {
            --size
            val result = pool[size] as T
            pool[size] = null
            return result
        }
        return null
    }
}
