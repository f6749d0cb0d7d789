package app.command

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListeningExecutorService
import operation.AsyncOperation
import operation.OperationResult
import java.util.concurrent.Executor

/**
 * A device command that writes its input on the command executor. Its listener hears from it on
 * the UI executor, or on the background executor when resultsInBackground is set.
 */
abstract class DeviceCommand<I, R>(
    private val resultsInBackground: Boolean,
    private val commandExecutor: ListeningExecutorService,
    private val uiExecutor: Executor,
    private val backgroundExecutor: Executor,
) {
    /**
     * The command's work; runs on the command executor.
     */
    abstract fun writeConfig(configToWrite: I): R

    @Suppress("UNCHECKED_CAST")
    fun writeConfig(configToWrite: I?, listener: AsyncOperation.ResultListener<R>): ListenableFuture<OperationResult<R>> =
        runCommand(commandExecutor, if (resultsInBackground) backgroundExecutor else uiExecutor, listener) {
            writeConfig(configToWrite as I)
        }
}
