/*
 * Dagger factory that builds a ProfileValidator from six providers. create only wraps the
 * providers. get asks each provider for one value, in constructor order, and passes them to
 * newInstance, which calls the ProfileValidator constructor directly. Nothing here caches the
 * result, so every get call builds a new validator.
 */
package ch.evvarix.nfcapp.profile.validation;

import android.content.Context;

import ch.evvarix.nfcapp.model.ui.UiProfileImportRegistry;
import ch.evvarix.nfcapp.profile.ProfileFileLoader;
import ch.evvarix.nfcapp.profile.ProfilePropertyNames;

import javax.validation.ValidatorFactory;

import app.scripting.JavaScriptMetadata;

public final class ProfileValidatorFactory implements dagger.internal.Factory<ProfileValidator> {
  private final javax.inject.Provider<ProfilePropertyNames> profileProvider;

  private final javax.inject.Provider<ValidatorFactory> validatorFactoryProvider;

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<JavaScriptMetadata> dataStoreProvider;

  private final javax.inject.Provider<UiProfileImportRegistry> modelProvider;

  private final javax.inject.Provider<ProfileFileLoader> deviceProvider;

  /**
   * Only stores the providers; no dependency is fetched until get runs.
   */
  public ProfileValidatorFactory(
      javax.inject.Provider<ProfilePropertyNames> profileProvider,
      javax.inject.Provider<ValidatorFactory> validatorFactoryProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<JavaScriptMetadata> dataStoreProvider,
      javax.inject.Provider<UiProfileImportRegistry> modelProvider,
      javax.inject.Provider<ProfileFileLoader> deviceProvider) {
    this.profileProvider = profileProvider;
    this.validatorFactoryProvider = validatorFactoryProvider;
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.modelProvider = modelProvider;
    this.deviceProvider = deviceProvider;
  }

  public static ProfileValidatorFactory create(
      javax.inject.Provider<ProfilePropertyNames> profileProvider,
      javax.inject.Provider<ValidatorFactory> validatorFactoryProvider,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<JavaScriptMetadata> dataStoreProvider,
      javax.inject.Provider<UiProfileImportRegistry> modelProvider,
      javax.inject.Provider<ProfileFileLoader> deviceProvider) {
    return new ProfileValidatorFactory(profileProvider, validatorFactoryProvider, contextProvider, dataStoreProvider, modelProvider, deviceProvider);
  }

  /**
   * Builds a validator from ready values without any providers; get delegates here, so both paths
   * share the same constructor call.
   */
  public static ProfileValidator newInstance(
      ProfilePropertyNames profile,
      ValidatorFactory validatorFactory,
      Context context,
      JavaScriptMetadata dataStore,
      UiProfileImportRegistry model,
      ProfileFileLoader device) {
    return new ProfileValidator(profile, validatorFactory, context, dataStore, model, device);
  }

  @Override
  public ProfileValidator get() {
    // Each provider is asked once per call; whether it returns a shared or a fresh object depends
    // on that provider.
    return newInstance(
        this.profileProvider.get(),
        this.validatorFactoryProvider.get(),
        this.contextProvider.get(),
        this.dataStoreProvider.get(),
        this.modelProvider.get(),
        this.deviceProvider.get());
  }
}
