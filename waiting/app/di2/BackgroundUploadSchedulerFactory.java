package app.di2;

import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;

import javax.inject.Provider;
import ch.evvarix.nfcapp.cloud.impl.WorkScheduler;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * AppModule builds a new BackgroundUploadScheduler around the WorkScheduler on each call, so
 * sharing one requires caching outside this class.
 */
public final class BackgroundUploadSchedulerFactory implements Factory<BackgroundUploadScheduler> {
  private final AppModule module;

  private final Provider<WorkScheduler> contextHolderProvider;

  public BackgroundUploadSchedulerFactory(AppModule module,
      Provider<WorkScheduler> contextHolderProvider) {
    this.module = module;
    this.contextHolderProvider = contextHolderProvider;
  }

  @Override
  public BackgroundUploadScheduler get() {
    // The WorkScheduler is fetched from the provider on every call.
    return provideInstance(module, contextHolderProvider.get());
  }

  public static BackgroundUploadSchedulerFactory create(AppModule module,
      Provider<WorkScheduler> contextHolderProvider) {
    return new BackgroundUploadSchedulerFactory(module, contextHolderProvider);
  }

  public static BackgroundUploadScheduler provideInstance(AppModule module,
      WorkScheduler contextHolder) {
    // A null scheduler is rejected.
    return checkNotNullFromProvides(module.provideBackgroundUploadScheduler(contextHolder));
  }
}
