package app.di2;

import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.ProfileSourceProvider;

/**
 * Builds ProfileFileLoader by passing a ProfileSourceProvider to AppModule.bindProfileSource.
 */
public final class ProfileFactory implements c3.c_2<ProfileFileLoader> {
  private final AppModule module;

  private final d3.a_2<ProfileSourceProvider> profileProvider;

  public ProfileFactory(AppModule module,
      d3.a_2<ProfileSourceProvider> profileProvider) {
    this.module = module;
    this.profileProvider = profileProvider;
  }

  public static ProfileFactory create(AppModule module,
      d3.a_2<ProfileSourceProvider> profileProvider) {
    return new ProfileFactory(module, profileProvider);
  }

  /**
   * Static so callers already holding both objects can skip the factory; a null instance throws
   * NullPointerException.
   */
  public static ProfileFileLoader provide(AppModule instance,
      ProfileSourceProvider profileProvider) {
    return c3.e_2.e(instance.bindProfileSource(profileProvider));
  }

  @Override
  public ProfileFileLoader get() {
    return provide(module, profileProvider.get());
  }
}
