/*
 * Dagger factory for ConfigurationListener. get() asks its provider for a DisplayValueApplier and
 * feeds it to provide(). provide() returns AppModule.bindConfigurationListener(applier) and throws
 * NullPointerException if that is null.
 */
package app.di2;

import app.device.config.ConfigurationListener;
import app.display.DisplayValueApplier;

/**
 * Supplies ConfigurationListener by handing a DisplayValueApplier to AppModule.bindConfigurationListener.
 */
public final class ProfileRepositoryFactory implements dagger.internal.Factory<ConfigurationListener> {
  private final AppModule module;

  /**
   * Yields the DisplayValueApplier that is the binding's only input.
   */
  private final javax.inject.Provider<DisplayValueApplier> profileSourceProvider;

  public ProfileRepositoryFactory(AppModule module,
      javax.inject.Provider<DisplayValueApplier> profileSourceProvider) {
    this.module = module;
    this.profileSourceProvider = profileSourceProvider;
  }

  public static ProfileRepositoryFactory create(AppModule module,
      javax.inject.Provider<DisplayValueApplier> profileSourceProvider) {
    return new ProfileRepositoryFactory(module, profileSourceProvider);
  }

  public static ConfigurationListener provide(AppModule instance,
      DisplayValueApplier profileSourceProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindConfigurationListener(profileSourceProvider));
  }

  @Override
  public ConfigurationListener get() {
    // Resolution happens on every call; this factory holds no listener instance of its own.
    return provide(module, profileSourceProvider.get());
  }
}
