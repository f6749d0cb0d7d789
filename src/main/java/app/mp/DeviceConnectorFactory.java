/*
 * Dagger factory that builds a DeviceConnector from three providers. get() pulls a value from each
 * provider on every call, so each call creates a new DeviceConnector.
 */
package app.mp;

import app.connection.NfcSettings;

public final class DeviceConnectorFactory implements dagger.internal.Factory<DeviceConnector> {
    private final javax.inject.Provider<TagSessionSelector> tunnelProvider;
    private final javax.inject.Provider<MpPropertyAccessor> profileProvider;
    private final javax.inject.Provider<NfcSettings> stateProvider;

    public DeviceConnectorFactory(javax.inject.Provider<TagSessionSelector> tunnelProvider, javax.inject.Provider<MpPropertyAccessor> profileProvider, javax.inject.Provider<NfcSettings> stateProvider) {
        this.tunnelProvider = tunnelProvider;
        this.profileProvider = profileProvider;
        this.stateProvider = stateProvider;
    }

    /**
     * Static entry point for wiring the factory; it only calls the constructor.
     */
    public static DeviceConnectorFactory create(javax.inject.Provider<TagSessionSelector> tunnelProvider, javax.inject.Provider<MpPropertyAccessor> profileProvider, javax.inject.Provider<NfcSettings> stateProvider) {
        return new DeviceConnectorFactory(tunnelProvider, profileProvider, stateProvider);
    }

    /**
     * Builds a connector from dependencies that are already resolved, bypassing the providers.
     */
    public static DeviceConnector newInstance(TagSessionSelector tunnelProvider, MpPropertyAccessor profileProvider, NfcSettings stateProvider) {
        return new DeviceConnector(tunnelProvider, profileProvider, stateProvider);
    }

    @Override
    public DeviceConnector get() {
        return newInstance(tunnelProvider.get(), profileProvider.get(), stateProvider.get());
    }
}
