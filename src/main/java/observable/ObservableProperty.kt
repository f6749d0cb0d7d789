/*
 * Holds one value as a delegated property and lets subclasses veto or react to writes: setValue
 * asks beforeChange first, stores the new value only when it returns true, then calls afterChange
 * with the old and new values.
 */
package observable

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(initialValue: V) : ReadWritePropertyDelegate<Any?, V> {

    private var value = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        this.value = value
        afterChange(property, oldValue, value)
    }

    protected open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean {
        return true
    }

    protected open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }

}
