package app.di2;

import ch.evvarix.nfcapp.profile.UnitConverter;
import ch.evvarix.nfcapp.profile.UnitConverterImpl;

/**
 * Exposes UnitConverterImpl as the UnitConverter interface through AppModule.bindProfileEntry.
 */
public final class ProfileLoaderFactory implements c3.c_2<UnitConverter> {
  private final AppModule module;

  private final d3.a_2<UnitConverterImpl> profileProvider;

  public ProfileLoaderFactory(AppModule module,
      d3.a_2<UnitConverterImpl> profileProvider) {
    this.module = module;
    this.profileProvider = profileProvider;
  }

  public static ProfileLoaderFactory create(AppModule module,
      d3.a_2<UnitConverterImpl> profileProvider) {
    return new ProfileLoaderFactory(module, profileProvider);
  }

  /**
   * The second parameter is the implementation instance, despite its name.
   */
  public static UnitConverter provide(AppModule instance, UnitConverterImpl profileProvider) {
    return c3.e_2.e(instance.bindProfileEntry(profileProvider));
  }

  @Override
  public UnitConverter get() {
    return provide(module, profileProvider.get());
  }
}
