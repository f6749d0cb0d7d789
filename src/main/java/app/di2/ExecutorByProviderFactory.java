package app.di2;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

import java.util.concurrent.Executor;

import tasks.TaskQueue;

/**
 * Supplies an Executor that ExecutorModule builds from a TaskQueue.
 */
public final class ExecutorByProviderFactory implements InstanceSource<Executor> {
  private final ExecutorModule module;

  private final InstanceProvider<TaskQueue> taskProvider;

  public ExecutorByProviderFactory(ExecutorModule module, InstanceProvider<TaskQueue> taskProvider) {
    this.module = module;
    this.taskProvider = taskProvider;
  }

  /**
   * A TaskQueue is pulled from the provider on every call.
   */
  @Override
  public Executor get() {
    return provideInstance(module, taskProvider.get());
  }

  public static ExecutorByProviderFactory create(ExecutorModule module,
      InstanceProvider<TaskQueue> taskProvider) {
    return new ExecutorByProviderFactory(module, taskProvider);
  }

  /**
   * checkNotNull rejects a null executor.
   */
  public static Executor provideInstance(ExecutorModule module, TaskQueue task) {
    return checkNotNull(module.provideTaskExecutor(task));
  }
}
