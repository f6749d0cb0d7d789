/*
 * Dagger factory whose only input is the AppModule. get() calls provide(), which returns
 * provideIntegratedProfiles() as the ProfileDescriptorSource and throws NullPointerException if it
 * is null.
 */
package app.di2;

import ch.evvarix.nfcapp.profile.ProfileDescriptorSource;

public final class ProfileCatalogFactory implements dagger.internal.Factory<ProfileDescriptorSource> {
  private final AppModule module;

  public ProfileCatalogFactory(AppModule module) {
    this.module = module;
  }

  public static ProfileCatalogFactory create(AppModule module) {
    return new ProfileCatalogFactory(module);
  }

  public static ProfileDescriptorSource provide(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideIntegratedProfiles());
  }

  @Override
  public ProfileDescriptorSource get() {
    // Nothing is cached here, so each call reaches the module method again.
    return provide(module);
  }
}
