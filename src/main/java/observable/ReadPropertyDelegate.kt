/*
 * Supplies the operator getValue that Kotlin calls on each read of a delegated property.
 */
package observable

import kotlin.reflect.KProperty

interface ReadPropertyDelegate<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
