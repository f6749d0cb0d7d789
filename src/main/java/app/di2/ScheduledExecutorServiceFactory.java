package app.di2;

import com.google.common.util.concurrent.ListeningScheduledExecutorService;

import providers.InstanceProvider;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Supplies a ScheduledExecutorService that ExecutorModule.provideScheduledExecutor derives from
 * the listening scheduled service.
 */
public final class ScheduledExecutorServiceFactory implements InstanceSource<ScheduledExecutorService> {
  private final ExecutorModule module;

  private final InstanceProvider<ListeningScheduledExecutorService> serviceProvider;

  public ScheduledExecutorServiceFactory(ExecutorModule module,
      InstanceProvider<ListeningScheduledExecutorService> serviceProvider) {
    this.module = module;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public ScheduledExecutorService get() {
    // The service is fetched from the provider on every call.
    return provideInstance(module, serviceProvider.get());
  }

  public static ScheduledExecutorServiceFactory create(ExecutorModule module,
      InstanceProvider<ListeningScheduledExecutorService> serviceProvider) {
    return new ScheduledExecutorServiceFactory(module, serviceProvider);
  }

  public static ScheduledExecutorService provideInstance(ExecutorModule module,
      ListeningScheduledExecutorService service) {
    // A null result is rejected.
    return checkNotNull(module.provideScheduledExecutor(service));
  }
}
