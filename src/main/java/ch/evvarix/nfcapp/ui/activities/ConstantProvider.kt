package ch.evvarix.nfcapp.ui.activities

import d3.a_2

/**
 * Returns the same value on every get(), for places where an a_2 is expected.
 */
class ConstantProvider<T> (private val value: T) : a_2<T> {
    override fun get(): T {
        return value
    }
}
