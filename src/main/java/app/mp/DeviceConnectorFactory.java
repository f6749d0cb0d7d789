package app.mp;

import app.connection.NfcSettings;

/**
 * Every get() builds a new DeviceConnector. Each dependency is taken from its provider at that
 * moment, not when the factory is created.
 */
public final class DeviceConnectorFactory implements c3.c_2<DeviceConnector> {
    private final d3.a_2<TagSessionSelector> tunnelProvider;
    private final d3.a_2<MpPropertyAccessor> profileProvider;
    private final d3.a_2<NfcSettings> stateProvider;

    public DeviceConnectorFactory(d3.a_2<TagSessionSelector> tunnelProvider, d3.a_2<MpPropertyAccessor> profileProvider, d3.a_2<NfcSettings> stateProvider) {
        this.tunnelProvider = tunnelProvider;
        this.profileProvider = profileProvider;
        this.stateProvider = stateProvider;
    }

    public static DeviceConnectorFactory create(d3.a_2<TagSessionSelector> tunnelProvider, d3.a_2<MpPropertyAccessor> profileProvider, d3.a_2<NfcSettings> stateProvider) {
        return new DeviceConnectorFactory(tunnelProvider, profileProvider, stateProvider);
    }

    /**
     * Builds a connector directly from already-resolved dependencies, bypassing the providers.
     */
    public static DeviceConnector newInstance(TagSessionSelector tunnelProvider, MpPropertyAccessor profileProvider, NfcSettings stateProvider) {
        return new DeviceConnector(tunnelProvider, profileProvider, stateProvider);
    }

    @Override
    public DeviceConnector get() {
        return newInstance(tunnelProvider.get(), profileProvider.get(), stateProvider.get());
    }
}
