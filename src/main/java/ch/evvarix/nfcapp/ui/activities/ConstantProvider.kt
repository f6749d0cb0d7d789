package ch.evvarix.nfcapp.ui.activities

import javax.inject.Provider

/**
 * Returns the same value on every get(), for places where a Provider is expected.
 */
class ConstantProvider<T> (private val value: T) : Provider<T> {
    override fun get(): T {
        return value
    }
}
