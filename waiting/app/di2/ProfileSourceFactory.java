package app.di2;

import app.release.ReleaseCodeRegistry;
import app.release.RequestExecutor;

/**
 * Supplies ReleaseCodeRegistry by handing a RequestExecutor to AppModule.bindRequestExecutor.
 */
public final class ProfileSourceFactory implements dagger.internal.Factory<ReleaseCodeRegistry> {
  private final AppModule module;

  private final javax.inject.Provider<RequestExecutor> sourceProvider;

  public ProfileSourceFactory(AppModule module,
      javax.inject.Provider<RequestExecutor> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static ProfileSourceFactory create(AppModule module,
      javax.inject.Provider<RequestExecutor> sourceProvider) {
    return new ProfileSourceFactory(module, sourceProvider);
  }

  /**
   * Takes the executor itself; a null instance throws NullPointerException.
   */
  public static ReleaseCodeRegistry provide(AppModule instance,
      RequestExecutor sourceProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindRequestExecutor(sourceProvider));
  }

  @Override
  public ReleaseCodeRegistry get() {
    return provide(module, sourceProvider.get());
  }
}
