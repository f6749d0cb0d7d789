/*
 * get() resolves the concrete DefaultReleaseCodeRegistry and passes it with the held AppModule to
 * provide(). provide() returns the bindReleaseCodeRegistry result typed as the ReleaseCodeRegistry
 * interface and throws NullPointerException if it is null.
 */
package app.di2;

import app.release.ReleaseCodeRegistry;
import app.release.DefaultReleaseCodeRegistry;

/**
 * Supplies ReleaseCodeRegistry by handing a DefaultReleaseCodeRegistry to AppModule.bindReleaseCodeRegistry.
 */
public final class ProfileSourceFactory implements dagger.internal.Factory<ReleaseCodeRegistry> {
  private final AppModule module;

  /**
   * Supplies the concrete registry that the module binds to the interface.
   */
  private final javax.inject.Provider<DefaultReleaseCodeRegistry> sourceProvider;

  public ProfileSourceFactory(AppModule module,
      javax.inject.Provider<DefaultReleaseCodeRegistry> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  public static ProfileSourceFactory create(AppModule module,
      javax.inject.Provider<DefaultReleaseCodeRegistry> sourceProvider) {
    return new ProfileSourceFactory(module, sourceProvider);
  }

  public static ReleaseCodeRegistry provide(AppModule instance,
      DefaultReleaseCodeRegistry sourceProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindReleaseCodeRegistry(sourceProvider));
  }

  @Override
  public ReleaseCodeRegistry get() {
    // The provider is asked each time; this factory caches no registry.
    return provide(module, sourceProvider.get());
  }
}
