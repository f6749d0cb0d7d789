package app.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.UnitCategoryHandler;

/**
 * Supplies UnitCategoryHandler from AppModule.bindProfileStore, which needs only
 * ApplicationPreferences.
 */
public final class ProfileSettingsFactory implements c3.c_2<UnitCategoryHandler> {
  private final AppModule module;

  private final d3.a_2<ApplicationPreferences> preferencesProvider;

  public ProfileSettingsFactory(AppModule module,
      d3.a_2<ApplicationPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static ProfileSettingsFactory create(AppModule module,
      d3.a_2<ApplicationPreferences> preferencesProvider) {
    return new ProfileSettingsFactory(module, preferencesProvider);
  }

  /**
   * Here preferencesProvider is the preferences instance; a null instance throws
   * NullPointerException.
   */
  public static UnitCategoryHandler provide(AppModule instance,
      ApplicationPreferences preferencesProvider) {
    return c3.e_2.e(instance.bindProfileStore(preferencesProvider));
  }

  @Override
  public UnitCategoryHandler get() {
    return provide(module, preferencesProvider.get());
  }
}
