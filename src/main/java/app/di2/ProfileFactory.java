/*
 * get() resolves the ProfileSourceProvider first, then provide() applies
 * AppModule.bindProfileFileLoader to it. checkNotNullFromProvides turns a null binding result into
 * a NullPointerException rather than letting null reach the caller.
 */
package app.di2;

import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.ProfileSourceProvider;

/**
 * Builds ProfileFileLoader by passing a ProfileSourceProvider to AppModule.bindProfileFileLoader.
 */
public final class ProfileFactory implements dagger.internal.Factory<ProfileFileLoader> {
  private final AppModule module;

  /**
   * Queried once per get(); what it returns becomes the sole argument of bindProfileFileLoader.
   */
  private final javax.inject.Provider<ProfileSourceProvider> profileProvider;

  public ProfileFactory(AppModule module,
      javax.inject.Provider<ProfileSourceProvider> profileProvider) {
    this.module = module;
    this.profileProvider = profileProvider;
  }

  public static ProfileFactory create(AppModule module,
      javax.inject.Provider<ProfileSourceProvider> profileProvider) {
    return new ProfileFactory(module, profileProvider);
  }

  public static ProfileFileLoader provide(AppModule instance,
      ProfileSourceProvider profileProvider) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.bindProfileFileLoader(profileProvider));
  }

  @Override
  public ProfileFileLoader get() {
    return provide(module, profileProvider.get());
  }
}
