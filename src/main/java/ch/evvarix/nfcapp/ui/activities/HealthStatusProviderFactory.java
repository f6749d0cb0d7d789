/*
 * Dagger factory for HealthStatusProviderImpl. get fetches a ConfigurationUi from the provider and
 * passes it to newInstance, which calls the constructor. Each get therefore returns a new
 * implementation bound to whatever ConfigurationUi the provider supplied at that moment.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.config.ConfigurationUi;

public final class HealthStatusProviderFactory implements dagger.internal.Factory<HealthStatusProviderImpl> {
  private final javax.inject.Provider<ConfigurationUi> configurationUiModel;

  public HealthStatusProviderFactory(javax.inject.Provider<ConfigurationUi> configurationUiModel) {
    this.configurationUiModel = configurationUiModel;
  }

  public static HealthStatusProviderFactory create(
      javax.inject.Provider<ConfigurationUi> configurationUiModel) {
    return new HealthStatusProviderFactory(configurationUiModel);
  }

  public static HealthStatusProviderImpl newInstance(ConfigurationUi configurationUiModel) {
    return new HealthStatusProviderImpl(configurationUiModel);
  }

  @Override
  public HealthStatusProviderImpl get() {
    return newInstance(configurationUiModel.get());
  }
}
