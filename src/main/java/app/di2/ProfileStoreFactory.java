package app.di2;

import app.release.ReleaseCodeRegistry;
import app.scripting.CloudUserMetadata;
import app.scripting.JavaScriptMetadata;
import ch.evvarix.nfcapp.application.ApplicationPreferences;

/**
 * Supplies JavaScriptMetadata from AppModule.provideEventLog, which needs the release code
 * registry, the preferences and the cloud user metadata.
 */
public final class ProfileStoreFactory implements c3.c_2<JavaScriptMetadata> {
  private final AppModule module;

  private final d3.a_2<ReleaseCodeRegistry> repositoryProvider;

  private final d3.a_2<ApplicationPreferences> preferencesProvider;

  private final d3.a_2<CloudUserMetadata> settingsProvider;

  public ProfileStoreFactory(AppModule module,
      d3.a_2<ReleaseCodeRegistry> repositoryProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<CloudUserMetadata> settingsProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.preferencesProvider = preferencesProvider;
    this.settingsProvider = settingsProvider;
  }

  public static ProfileStoreFactory create(AppModule module,
      d3.a_2<ReleaseCodeRegistry> repositoryProvider,
      d3.a_2<ApplicationPreferences> preferencesProvider,
      d3.a_2<CloudUserMetadata> settingsProvider) {
    return new ProfileStoreFactory(module, repositoryProvider, preferencesProvider, settingsProvider);
  }

  /**
   * Arguments go to provideEventLog in the order repository, preferences, settings; keep that
   * order if the module signature changes.
   */
  public static JavaScriptMetadata provide(AppModule instance,
      ReleaseCodeRegistry repository, ApplicationPreferences preferences,
      CloudUserMetadata settings) {
    return c3.e_2.e(instance.provideEventLog(repository, preferences, settings));
  }

  @Override
  public JavaScriptMetadata get() {
    return provide(module, repositoryProvider.get(), preferencesProvider.get(), settingsProvider.get());
  }
}
