/*
 * Derives a configuration's overall health by loading it into the UI model and reading the model's
 * default label.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.config.ConfigurationUi;
import app.device.config.DeviceConfiguration;

import health.HealthStatus;

@androidx.annotation.VisibleForTesting
public class HealthStatusProviderImpl implements HealthStatusProvider {

    private final ConfigurationUi configurationUiModel;

    public HealthStatusProviderImpl(final ConfigurationUi configurationUiModel) {
        this.configurationUiModel = configurationUiModel;
    }

    @Override
    public HealthStatus getGlobalHealthStatus(final DeviceConfiguration configuration) {
        // Must precede getLabels so the labels reflect this configuration; the model stays set to
        // it after the call returns.
        configurationUiModel.setConfiguration(configuration);
        return configurationUiModel.getLabels().getDefaultLabel();
    }

}
