/*
 * Acts as a Provider that chooses its value provider by an enum state read on every get. The
 * constructor requires that the given pairs cover every constant of the enum exactly.
 */
package ch.evvarix.nfcapp.ui.activities

import javax.inject.Provider

class StateMappedProvider<S : Enum<S>, T>(
    private val stateProvider: () -> S,
    vararg valueProviders: Pair<S, Provider<T>>
) : Provider<T> {

    /**
     * With duplicate keys, the last pair wins.
     */
    private val valueProvidersByState: Map<S, Provider<T>> = mapOf(*valueProviders)

    init {
        require(valueProviders.isNotEmpty()) { "Providers mus be defined." }
        val enumConstants = valueProviders[0].first.javaClass.enumConstants
        require(enumConstants != null && enumConstants.toSet() == valueProvidersByState.keys) {
            "All enum constants need to be covered by providers. "
        }
    }

    override fun get(): T {
        // The state function is called on every get, so the result follows state changes. The init
        // checks guarantee that the lookup finds a provider.
        return valueProvidersByState[stateProvider()]!!.get()
    }
}
