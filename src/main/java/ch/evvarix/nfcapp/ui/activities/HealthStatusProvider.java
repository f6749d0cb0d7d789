/*
 * Contract for deriving one overall health status from a device configuration.
 */
package ch.evvarix.nfcapp.ui.activities;

import app.device.config.DeviceConfiguration;

import health.HealthStatus;

public interface HealthStatusProvider {

    HealthStatus getGlobalHealthStatus(DeviceConfiguration deviceConfiguration);

}
