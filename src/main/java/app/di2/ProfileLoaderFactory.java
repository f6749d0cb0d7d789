/*
 * Dagger factory whose get() resolves the concrete UnitConverterImpl and passes it to provide().
 * provide() returns the module's bindUnitConverter result typed as UnitConverter and throws
 * NullPointerException instead of returning null.
 */
package app.di2;

import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitConverterImpl;

/**
 * Exposes UnitConverterImpl as the UnitConverter interface through AppModule.bindUnitConverter.
 */
public final class ProfileLoaderFactory implements dagger.internal.Factory<UnitConverter> {
  private final AppModule module;

  /**
   * Yields the UnitConverterImpl handed to bindUnitConverter on every get().
   */
  private final javax.inject.Provider<UnitConverterImpl> profileProvider;

  public ProfileLoaderFactory(AppModule module,
      javax.inject.Provider<UnitConverterImpl> profileProvider) {
    this.module = module;
    this.profileProvider = profileProvider;
  }

  public static ProfileLoaderFactory create(AppModule module,
      javax.inject.Provider<UnitConverterImpl> profileProvider) {
    return new ProfileLoaderFactory(module, profileProvider);
  }

  public static UnitConverter provide(AppModule instance, UnitConverterImpl profileProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindUnitConverter(profileProvider));
  }

  @Override
  public UnitConverter get() {
    // The provider is read on every call, so whether the converter is the same object across calls
    // depends on its scoping.
    return provide(module, profileProvider.get());
  }
}
