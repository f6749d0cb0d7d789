package app.di2;

import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;

import providers.InstanceProvider;
import ch.evvarix.nfcapp.cloud.impl.WorkScheduler;
import injection.InstanceSource;

import static injection.NullChecks.checkNotNull;

/**
 * AppModule builds a new BackgroundUploadScheduler around the WorkScheduler on each call, so
 * sharing one requires caching outside this class.
 */
public final class BackgroundUploadSchedulerFactory implements InstanceSource<BackgroundUploadScheduler> {
  private final AppModule module;

  private final InstanceProvider<WorkScheduler> contextHolderProvider;

  public BackgroundUploadSchedulerFactory(AppModule module,
      InstanceProvider<WorkScheduler> contextHolderProvider) {
    this.module = module;
    this.contextHolderProvider = contextHolderProvider;
  }

  @Override
  public BackgroundUploadScheduler get() {
    // The WorkScheduler is fetched from the provider on every call.
    return provideInstance(module, contextHolderProvider.get());
  }

  public static BackgroundUploadSchedulerFactory create(AppModule module,
      InstanceProvider<WorkScheduler> contextHolderProvider) {
    return new BackgroundUploadSchedulerFactory(module, contextHolderProvider);
  }

  public static BackgroundUploadScheduler provideInstance(AppModule module,
      WorkScheduler contextHolder) {
    // A null scheduler is rejected.
    return checkNotNull(module.provideBackgroundUploadScheduler(contextHolder));
  }
}
