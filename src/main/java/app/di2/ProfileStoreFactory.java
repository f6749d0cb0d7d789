/*
 * Dagger factory for JavaScriptMetadata. The constructor stores the AppModule and three providers.
 * get() queries them for a ReleaseCodeRegistry, ApplicationPreferences and CloudUserMetadata and
 * hands the results to the static provide(). provide() calls provideJavaScriptMetadata and passes
 * its result through checkNotNullFromProvides, so a null becomes a NullPointerException instead of
 * reaching the caller.
 */
package app.di2;

import app.release.ReleaseCodeRegistry;
import app.scripting.CloudUserMetadata;
import app.scripting.JavaScriptMetadata;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * Supplies JavaScriptMetadata from AppModule.provideJavaScriptMetadata, which needs the release code
 * registry, the preferences and the cloud user metadata.
 */
public final class ProfileStoreFactory implements dagger.internal.Factory<JavaScriptMetadata> {
  private final AppModule module;

  /**
   * Yields the ReleaseCodeRegistry interface, the same type ProfileSourceFactory supplies.
   */
  private final javax.inject.Provider<ReleaseCodeRegistry> repositoryProvider;

  /**
   * Yields ApplicationPreferences, the middle argument.
   */
  private final javax.inject.Provider<ApplicationPreferences> preferencesProvider;

  /**
   * Yields CloudUserMetadata, the last argument.
   */
  private final javax.inject.Provider<CloudUserMetadata> settingsProvider;

  public ProfileStoreFactory(AppModule module,
      javax.inject.Provider<ReleaseCodeRegistry> repositoryProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<CloudUserMetadata> settingsProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ProfileStoreFactory create(AppModule module,
      javax.inject.Provider<ReleaseCodeRegistry> repositoryProvider,
      javax.inject.Provider<ApplicationPreferences> preferencesProvider,
      javax.inject.Provider<CloudUserMetadata> settingsProvider) {
    return new ProfileStoreFactory(module, repositoryProvider, preferencesProvider, settingsProvider);
  }

  /**
   * Arguments go to provideJavaScriptMetadata in the order repository, preferences, settings; keep that
   * order if the module signature changes.
   */
  public static JavaScriptMetadata provide(AppModule instance,
      ReleaseCodeRegistry repository, ApplicationPreferences preferences,
      CloudUserMetadata settings) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideJavaScriptMetadata(repository, preferences, settings));
  }

  @Override
  public JavaScriptMetadata get() {
    // No value is kept between calls; every get() runs all three providers and the module method
    // again.
    return provide(module, repositoryProvider.get(), preferencesProvider.get(), settingsProvider.get());
  }
}
