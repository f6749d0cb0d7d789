/*
 * The TaskQueue produced here is the input ExecutorByProviderFactory turns into an Executor.
 */
package app.di2;

import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

import tasks.TaskQueue;

/**
 * Supplies the TaskQueue from ExecutorModule.provideTaskQueue; it needs no other dependency.
 */
public final class TaskQueueFactory implements Factory<TaskQueue> {
  private final ExecutorModule module;

  public TaskQueueFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public TaskQueue get() {
    return provideInstance(module);
  }

  public static TaskQueueFactory create(ExecutorModule module) {
    return new TaskQueueFactory(module);
  }

  public static TaskQueue provideInstance(ExecutorModule module) {
    // Throws NullPointerException if provideTaskQueue returns null; each get() calls the module
    // again.
    return checkNotNullFromProvides(module.provideTaskQueue());
  }
}
