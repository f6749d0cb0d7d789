/*
 * Yields a ListeningExecutorService by passing the scheduled service from serviceProvider to
 * ExecutorModule.provideListeningExecutor. Guava's ListeningScheduledExecutorService is a subtype
 * of ListeningExecutorService, so the input already satisfies the returned interface.
 */
package app.di2;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import javax.inject.Provider;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

public final class ListeningExecutorServiceFactory implements Factory<ListeningExecutorService> {
  private final ExecutorModule module;

  /**
   * Drawn on each get(), so this executor shares a pool with the sibling executor factories only
   * if the provider caches.
   */
  private final Provider<ListeningScheduledExecutorService> serviceProvider;

  public ListeningExecutorServiceFactory(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ListeningExecutorService get() {
    return provideInstance(module, serviceProvider.get());
  }

  public static ListeningExecutorServiceFactory create(ExecutorModule module,
      Provider<ListeningScheduledExecutorService> serviceProvider) {
    return new ListeningExecutorServiceFactory(module, serviceProvider);
  }

  public static ListeningExecutorService provideInstance(ExecutorModule module,
      ListeningScheduledExecutorService service) {
    // Throws NullPointerException if provideListeningExecutor returns null.
    return checkNotNullFromProvides(module.provideListeningExecutor(service));
  }
}
