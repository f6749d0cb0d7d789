/*
 * Derives a plain Executor from the ListeningScheduledExecutorService via
 * ExecutorModule.provideExecutor. The service comes from a provider matching
 * ListeningScheduledExecutorServiceFactory, which also feeds ListeningExecutorServiceFactory and
 * ScheduledExecutorServiceFactory.
 */
package app.di2;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

import java.util.concurrent.Executor;

public final class ExecutorFromSchedulerFactory implements Factory<Executor> {
  private final ExecutorModule module;

  /**
   * Drawn on each get(). The executors from the three sibling factories run on one underlying
   * service only if this provider caches.
   */
  private final Provider<ListeningScheduledExecutorService> serviceProvider;

  public ExecutorFromSchedulerFactory(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Executor get() {
    return provideInstance(module, serviceProvider.get());
  }

  public static ExecutorFromSchedulerFactory create(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    return new ExecutorFromSchedulerFactory(module, serviceProvider);
  }

  public static Executor provideInstance(ExecutorModule module,
      ListeningScheduledExecutorService service) {
    // Throws NullPointerException if provideExecutor returns null.
    return checkNotNullFromProvides(module.provideExecutor(service));
  }
}
