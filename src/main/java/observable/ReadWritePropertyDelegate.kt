/*
 * Adds the operator setValue, so a var property can delegate both its reads and its writes.
 */
package observable

import kotlin.reflect.KProperty

interface ReadWritePropertyDelegate<T, V>: ReadPropertyDelegate<T, V> {

    override operator fun getValue(thisRef: T, property: KProperty<*>): V
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)

}
