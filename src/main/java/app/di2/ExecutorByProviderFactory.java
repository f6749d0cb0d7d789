/*
 * Turns a TaskQueue into an Executor via ExecutorModule.provideTaskExecutor. The queue comes from
 * taskProvider, which matches what TaskQueueFactory supplies. ExecutorFromSchedulerFactory also
 * yields Executor, but from a scheduled service rather than a queue.
 */
package app.di2;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

import java.util.concurrent.Executor;

import tasks.TaskQueue;

public final class ExecutorByProviderFactory implements Factory<Executor> {
  private final ExecutorModule module;

  /**
   * Drawn on each get(), so two executors wrap the same queue only if this provider caches.
   */
  private final Provider<TaskQueue> taskProvider;

  public ExecutorByProviderFactory(ExecutorModule module, Provider<TaskQueue> taskProvider) {
    this.module = module;
    this.taskProvider = taskProvider;
  }

  @Override
  public Executor get() {
    return provideInstance(module, taskProvider.get());
  }

  public static ExecutorByProviderFactory create(ExecutorModule module,
      Provider<TaskQueue> taskProvider) {
    return new ExecutorByProviderFactory(module, taskProvider);
  }

  public static Executor provideInstance(ExecutorModule module, TaskQueue task) {
    // Throws NullPointerException if provideTaskExecutor returns null.
    return checkNotNullFromProvides(module.provideTaskExecutor(task));
  }
}
