package app.command

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListeningExecutorService
import com.google.common.util.concurrent.MoreExecutors
import operation.AsyncOperation
import operation.OperationResult
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/**
 * Runs task on the command executor and reports to listener on the listener executor: started, then
 * the result (the value, or the exception the task ended with), or cancelled when the future is
 * cancelled first.
 */
internal fun <R> runCommand(
    commandExecutor: ListeningExecutorService,
    listenerExecutor: Executor,
    listener: AsyncOperation.ResultListener<R>,
    task: () -> R,
): ListenableFuture<OperationResult<R>> {
    listenerExecutor.execute { listener.onStarted() }
    val future = commandExecutor.submit(Callable {
        try {
            OperationResult.success(task())
        } catch (e: Exception) {
            OperationResult.failure<R>(e)
        }
    })
    future.addListener({
        if (future.isCancelled) {
            listenerExecutor.execute { listener.onCancelled() }
        } else {
            val result = future.get()
            listenerExecutor.execute { listener.onResult(result) }
        }
    }, MoreExecutors.directExecutor())
    return future
}
