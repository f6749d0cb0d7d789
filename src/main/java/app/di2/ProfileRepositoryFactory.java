package app.di2;

import app.device.config.ConfigurationListener;
import app.display.DisplayValueApplier;

/**
 * Supplies ConfigurationListener by handing a DisplayValueApplier to AppModule.bindSettingsSource.
 */
public final class ProfileRepositoryFactory implements c3.c_2<ConfigurationListener> {
  private final AppModule module;

  private final d3.a_2<DisplayValueApplier> profileSourceProvider;

  public ProfileRepositoryFactory(AppModule module,
      d3.a_2<DisplayValueApplier> profileSourceProvider) {
    this.module = module;
    this.profileSourceProvider = profileSourceProvider;
  }

  public static ProfileRepositoryFactory create(AppModule module,
      d3.a_2<DisplayValueApplier> profileSourceProvider) {
    return new ProfileRepositoryFactory(module, profileSourceProvider);
  }

  /**
   * The second argument is the applier itself, not a provider, despite its name.
   */
  public static ConfigurationListener provide(AppModule instance,
      DisplayValueApplier profileSourceProvider) {
    return c3.e_2.e(instance.bindSettingsSource(profileSourceProvider));
  }

  @Override
  public ConfigurationListener get() {
    return provide(module, profileSourceProvider.get());
  }
}
