/*
 * Yields the ScheduledExecutorService that AppModule.provideCyclicConfigurationUpdater takes as
 * its backgroundExecutor. The service is obtained by passing the listening scheduled service to
 * ExecutorModule.provideScheduledExecutor.
 */
package app.di2;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

import java.util.concurrent.ScheduledExecutorService;

public final class ScheduledExecutorServiceFactory implements Factory<ScheduledExecutorService> {
  private final ExecutorModule module;

  /**
   * Drawn on each get(), so the updater and the other executor consumers use one pool only if this
   * provider caches.
   */
  private final Provider<ListeningScheduledExecutorService> serviceProvider;

  public ScheduledExecutorServiceFactory(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ScheduledExecutorService get() {
    return provideInstance(module, serviceProvider.get());
  }

  public static ScheduledExecutorServiceFactory create(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    return new ScheduledExecutorServiceFactory(module, serviceProvider);
  }

  public static ScheduledExecutorService provideInstance(ExecutorModule module,
      ListeningScheduledExecutorService service) {
    // Throws NullPointerException if provideScheduledExecutor returns null.
    return checkNotNullFromProvides(module.provideScheduledExecutor(service));
  }
}
