package ch.evvarix.nfcapp.ui.activities;

import config.ConfigurationUi;

/**
 * Creates a new HealthStatusProviderImpl on every get() call.
 */
public final class HealthStatusProviderFactory implements c3.c_2<HealthStatusProviderImpl> {
  private final d3.a_2<ConfigurationUi> configurationUiModel;

  public HealthStatusProviderFactory(d3.a_2<ConfigurationUi> configurationUiModel) {
    this.configurationUiModel = configurationUiModel;
  }

  public static HealthStatusProviderFactory create(
      d3.a_2<ConfigurationUi> configurationUiModel) {
    return new HealthStatusProviderFactory(configurationUiModel);
  }

  public static HealthStatusProviderImpl newInstance(ConfigurationUi configurationUiModel) {
    return new HealthStatusProviderImpl(configurationUiModel);
  }

  @Override
  public HealthStatusProviderImpl get() {
    // The model is fetched anew on each call. Whether instances share it depends on the provider.
    return newInstance(configurationUiModel.get());
  }
}
