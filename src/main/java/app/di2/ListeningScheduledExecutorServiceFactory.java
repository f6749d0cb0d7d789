/*
 * Root of the executor chain in this package. ExecutorModule.provideListeningScheduledExecutor
 * creates the service, and ExecutorFromSchedulerFactory, ListeningExecutorServiceFactory and
 * ScheduledExecutorServiceFactory each take it through a Provider.
 */
package app.di2;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class ListeningScheduledExecutorServiceFactory implements Factory<ListeningScheduledExecutorService> {
  private final ExecutorModule module;

  public ListeningScheduledExecutorServiceFactory(ExecutorModule module) {
    this.module = module;
  }

  @Override
  public ListeningScheduledExecutorService get() {
    return provideInstance(module);
  }

  public static ListeningScheduledExecutorServiceFactory create(ExecutorModule module) {
    return new ListeningScheduledExecutorServiceFactory(module);
  }

  public static ListeningScheduledExecutorService provideInstance(ExecutorModule module) {
    // Throws NullPointerException if the module returns null; it takes no other inputs.
    return checkNotNullFromProvides(module.provideListeningScheduledExecutor());
  }
}
