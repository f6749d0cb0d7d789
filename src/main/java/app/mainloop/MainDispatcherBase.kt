/*
 * Sealed base for main-thread coroutine dispatchers that also support delays; it declares no
 * members of its own.
 */
package app.mainloop

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi

@OptIn(InternalCoroutinesApi::class)
sealed class MainDispatcherBase : CoroutineDispatcher(), Delay {
}
