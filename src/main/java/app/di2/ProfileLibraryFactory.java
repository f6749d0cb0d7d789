/*
 * get() forwards the held AppModule to the static provide(). provide() returns
 * provideProfilePropertyNames() and throws NullPointerException if it is null. Code that already
 * has a module can call provide() directly.
 */
package app.di2;

import ch.evvarix.nfcapp.profile.ProfilePropertyNames;

/**
 * Supplies ProfilePropertyNames from AppModule.provideProfilePropertyNames, with no dependencies.
 */
public final class ProfileLibraryFactory implements dagger.internal.Factory<ProfilePropertyNames> {
  private final AppModule module;

  public ProfileLibraryFactory(AppModule module) {
    this.module = module;
  }

  public static ProfileLibraryFactory create(AppModule module) {
    return new ProfileLibraryFactory(module);
  }

  public static ProfilePropertyNames provide(AppModule instance) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideProfilePropertyNames());
  }

  @Override
  public ProfilePropertyNames get() {
    // Each call reaches the module again; no value is kept here.
    return provide(module);
  }
}
