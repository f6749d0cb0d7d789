package app.command

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.ListeningExecutorService
import operation.AsyncOperation
import operation.OperationResult
import java.util.concurrent.Executor

/**
 * A command that reads a configuration on the command executor. Its listener hears from it on the
 * UI executor, or on the background executor when resultsInBackground is set.
 */
abstract class ConfigurationReader<I, R>(
    private val resultsInBackground: Boolean,
    private val commandExecutor: ListeningExecutorService,
    private val uiExecutor: Executor,
    private val backgroundExecutor: Executor,
) {
    /**
     * The read itself; runs on the command executor.
     */
    abstract fun read(eventLoggingSettingsOverride: I?): R

    /**
     * What one execution produces; the read unless a subclass prepares more around it.
     */
    protected open fun createState(eventLoggingSettingsOverride: I?): R = read(eventLoggingSettingsOverride)

    fun execute(listener: AsyncOperation.ResultListener<R>): ListenableFuture<OperationResult<R>> = execute(null, listener)

    fun execute(input: I?, listener: AsyncOperation.ResultListener<R>): ListenableFuture<OperationResult<R>> =
        runCommand(commandExecutor, if (resultsInBackground) backgroundExecutor else uiExecutor, listener) {
            createState(input)
        }
}
