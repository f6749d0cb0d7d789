/*
 * get() resolves ApplicationPreferences from its provider and passes it, with the held AppModule,
 * to provide(). There bindUnitCategoryHandler builds the UnitCategoryHandler, and
 * checkNotNullFromProvides turns a null result into a NullPointerException.
 */
package app.di2;

import ch.evvarix.nfcapp.application.ApplicationPreferences;
import ch.evvarix.nfcapp.profile.UnitCategoryHandler;

/**
 * Supplies UnitCategoryHandler from AppModule.bindUnitCategoryHandler, which needs only
 * ApplicationPreferences.
 */
public final class ProfileSettingsFactory implements dagger.internal.Factory<UnitCategoryHandler> {
  private final AppModule module;

  /**
   * Read on every get(), so each handler is built from whatever preferences instance the provider
   * returns at that moment.
   */
  private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;

  public ProfileSettingsFactory(AppModule module,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  public static ProfileSettingsFactory create(AppModule module,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider) {
    return new ProfileSettingsFactory(module, preferencesProvider);
  }

  /**
   * Static entry point that works without a factory instance, given a module and preferences.
   */
  public static UnitCategoryHandler provide(AppModule instance,
      ApplicationPreferences preferencesProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindUnitCategoryHandler(preferencesProvider));
  }

  @Override
  public UnitCategoryHandler get() {
    return provide(module, preferencesProvider.get());
  }
}
