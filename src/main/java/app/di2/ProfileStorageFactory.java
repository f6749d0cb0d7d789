package app.di2;

import android.content.Context;

import ch.evvarix.nfcapp.profile.ProfileModificationTracker;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.ergon.android.util.saf.SafTools;

/**
 * Supplies ProfileModificationTracker from AppModule.provideModificationTracker, using a Context,
 * SafTools and ProfileSettings.
 */
public final class ProfileStorageFactory implements c3.c_2<ProfileModificationTracker> {
  private final AppModule module;

  private final d3.a_2<Context> contextProvider;

  private final d3.a_2<SafTools> safToolsProvider;

  private final d3.a_2<ProfileSettings> libraryProvider;

  public ProfileStorageFactory(AppModule module, d3.a_2<Context> contextProvider,
      d3.a_2<SafTools> safToolsProvider,
      d3.a_2<ProfileSettings> libraryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.safToolsProvider = safToolsProvider;
    this.libraryProvider = libraryProvider;
  }

  public static ProfileStorageFactory create(AppModule module,
      d3.a_2<Context> contextProvider, d3.a_2<SafTools> safToolsProvider,
      d3.a_2<ProfileSettings> libraryProvider) {
    return new ProfileStorageFactory(module, contextProvider, safToolsProvider, libraryProvider);
  }

  /**
   * Arguments reach provideModificationTracker in the order context, safTools, library; keep this
   * aligned with that method.
   */
  public static ProfileModificationTracker provide(AppModule instance, Context context,
      SafTools safTools, ProfileSettings library) {
    return c3.e_2.e(instance.provideModificationTracker(context, safTools, library));
  }

  @Override
  public ProfileModificationTracker get() {
    return provide(module, contextProvider.get(), safToolsProvider.get(), libraryProvider.get());
  }
}
