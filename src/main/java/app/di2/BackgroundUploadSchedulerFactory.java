package app.di2;

import ch.evvarix.nfcapp.cloud.impl.BackgroundUploadScheduler;

import javax.inject.Provider;
import androidx.work.WorkManager;
import dagger.internal.Factory;

import static dagger.internal.Preconditions.checkNotNullFromProvides;

/**
 * AppModule builds a new BackgroundUploadScheduler around the WorkManager on each call, so
 * sharing one requires caching outside this class.
 */
public final class BackgroundUploadSchedulerFactory implements Factory<BackgroundUploadScheduler> {
  private final AppModule module;

  private final Provider<WorkManager> contextHolderProvider;

  public BackgroundUploadSchedulerFactory(AppModule module,
      Provider<WorkManager> contextHolderProvider) {
    this.module = module;
    this.contextHolderProvider = contextHolderProvider;
  }

  @Override
  public BackgroundUploadScheduler get() {
    // The WorkManager is fetched from the provider on every call.
    return provideInstance(module, contextHolderProvider.get());
  }

  public static BackgroundUploadSchedulerFactory create(AppModule module,
      Provider<WorkManager> contextHolderProvider) {
    return new BackgroundUploadSchedulerFactory(module, contextHolderProvider);
  }

  public static BackgroundUploadScheduler provideInstance(AppModule module,
      WorkManager contextHolder) {
    // A null scheduler is rejected.
    return checkNotNullFromProvides(module.provideBackgroundUploadScheduler(contextHolder));
  }
}
