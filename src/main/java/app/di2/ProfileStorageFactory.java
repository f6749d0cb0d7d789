/*
 * Dagger factory for ProfileModificationTracker. The constructor and create() store the module and
 * three providers. get() resolves Context, SafTools and ProfileSettings in that order and passes
 * them to provide(). provide() calls provideProfileModificationTracker in the same order and
 * rejects a null result with NullPointerException.
 */
package app.di2;

import android.content.Context;

import ch.evvarix.nfcapp.profile.ProfileModificationTracker;
import ch.evvarix.nfcapp.profile.ProfileSettings;
import ch.ergon.android.util.saf.SafTools;

public final class ProfileStorageFactory implements dagger.internal.Factory<ProfileModificationTracker> {
  private final AppModule module;

  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Yields the SafTools instance, the second argument to the module method.
   */
  private final javax.inject.Provider<SafTools> safToolsProvider;

  /**
   * Yields the ProfileSettings passed as the third and last argument.
   */
  private final javax.inject.Provider<ProfileSettings> libraryProvider;

  public ProfileStorageFactory(AppModule module, javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<SafTools> safToolsProvider,
      javax.inject.Provider<ProfileSettings> libraryProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.safToolsProvider = safToolsProvider;
    this.libraryProvider = libraryProvider;
  }

  public static ProfileStorageFactory create(AppModule module,
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<SafTools> safToolsProvider,
      javax.inject.Provider<ProfileSettings> libraryProvider) {
    return new ProfileStorageFactory(module, contextProvider, safToolsProvider, libraryProvider);
  }

  public static ProfileModificationTracker provide(AppModule instance, Context context,
      SafTools safTools, ProfileSettings library) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideProfileModificationTracker(context, safTools, library));
  }

  @Override
  public ProfileModificationTracker get() {
    // Arguments are evaluated left to right, so the Context provider runs before the other two.
    return provide(module, contextProvider.get(), safToolsProvider.get(), libraryProvider.get());
  }
}
