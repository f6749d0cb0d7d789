/*
 * Dagger factory that builds a DeviceDataSampleMapper around a HealthStatusProvider.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.nfcapp.ui.activities.HealthStatusProvider;

public final class ActivityBoundFactory implements dagger.internal.Factory<DeviceDataSampleMapper> {
    private final javax.inject.Provider<HealthStatusProvider> provider;

    public ActivityBoundFactory(javax.inject.Provider<HealthStatusProvider> provider) {
        this.provider = provider;
    }

    public static ActivityBoundFactory create(javax.inject.Provider<HealthStatusProvider> provider) {
        return new ActivityBoundFactory(provider);
    }

    public static DeviceDataSampleMapper newInstance(HealthStatusProvider healthStatusProvider) {
        return new DeviceDataSampleMapper(healthStatusProvider);
    }

    /**
     * Each call asks the provider for a HealthStatusProvider and wraps it in a new mapper; nothing
     * is cached here, so any reuse depends on how the provider scopes its value.
     */
    @Override
    public DeviceDataSampleMapper get() {
        return newInstance(provider.get());
    }
}
