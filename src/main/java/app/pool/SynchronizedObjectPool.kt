/*
 * Serialises every acquire and release on one private lock around the bounded pool.
 */
package app.pool

open class SynchronizedObjectPool<T : Any>(maxPoolSize: Int) : BoundedObjectPool<T>(maxPoolSize) {

    private val lock = Any()

    override fun release(instance: T) = synchronized(lock) { super.release(instance) }

    override fun acquire(): T? = synchronized(lock) { super.acquire() }
}
