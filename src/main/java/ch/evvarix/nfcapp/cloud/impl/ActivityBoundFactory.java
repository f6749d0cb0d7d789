package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider;

/**
 * Each get() builds a new DeviceDataSampleMapper from the provided HealthStatusProvider. Nothing
 * is cached.
 */
public final class ActivityBoundFactory implements c3.c_2<DeviceDataSampleMapper> {
    private final d3.a_2<HealthStatusProvider> provider;

    public ActivityBoundFactory(d3.a_2<HealthStatusProvider> provider) {
        this.provider = provider;
    }

    public static ActivityBoundFactory create(d3.a_2<HealthStatusProvider> provider) {
        return new ActivityBoundFactory(provider);
    }

    public static DeviceDataSampleMapper newInstance(HealthStatusProvider healthStatusProvider) {
        return new DeviceDataSampleMapper(healthStatusProvider);
    }

    @Override
    public DeviceDataSampleMapper get() {
        return newInstance(provider.get());
    }
}
