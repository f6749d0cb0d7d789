/*
 * Dagger factory for WorkManager. get() resolves a Context from its provider and passes it with
 * the held AppModule to provide(). provide() calls provideWorkManager and turns a null result into
 * a NullPointerException.
 */
package app.di2;

import android.content.Context;

/**
 * Supplies androidx.work.WorkManager from AppModule.provideWorkManager, given a Context.
 */
public final class DeviceInfoFactory implements dagger.internal.Factory<androidx.work.WorkManager> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public DeviceInfoFactory(AppModule module, javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static DeviceInfoFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new DeviceInfoFactory(module, contextProvider);
  }

  /**
   * A null instance throws NullPointerException before provideWorkManager runs.
   */
  public static androidx.work.WorkManager provide(AppModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideWorkManager(context));
  }

  @Override
  public androidx.work.WorkManager get() {
    // The Context is fetched anew on each call. The WorkManager returned is whatever
    // provideWorkManager yields for that Context.
    return provide(module, contextProvider.get());
  }
}
