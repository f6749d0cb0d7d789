package app.di2;

import ch.evvarix.nfcapp.profile.ProfilePropertyNames;

/**
 * Supplies ProfilePropertyNames from AppModule.provideProfileFactory, with no dependencies.
 */
public final class ProfileLibraryFactory implements c3.c_2<ProfilePropertyNames> {
  private final AppModule module;

  public ProfileLibraryFactory(AppModule module) {
    this.module = module;
  }

  public static ProfileLibraryFactory create(AppModule module) {
    return new ProfileLibraryFactory(module);
  }

  public static ProfilePropertyNames provide(AppModule instance) {
    return c3.e_2.e(instance.provideProfileFactory());
  }

  @Override
  public ProfilePropertyNames get() {
    return provide(module);
  }
}
