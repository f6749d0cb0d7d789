/*
 * Contract for reusing instances; acquire returns null when nothing is available.
 */
package app.pool

interface ObjectPool<T : Any> {

    fun release(instance: T): Boolean

    fun acquire(): T?
}
