package app.gateway;

import d3.a_2;

import injection.InstanceSource;

/**
 * Each get() builds a separate NfcDeviceConnection around the TagAccessFactory the provider
 * yields. This class shares no instance.
 */
public final class GatewayProviderFactory implements InstanceSource<NfcDeviceConnection> {
    private final a_2<TagAccessFactory> gatewayProvider;

    public GatewayProviderFactory(a_2<TagAccessFactory> gatewayProvider) {
        this.gatewayProvider = gatewayProvider;
    }

    public static GatewayProviderFactory create(a_2<TagAccessFactory> gatewayProvider) {
        return new GatewayProviderFactory(gatewayProvider);
    }

    public static NfcDeviceConnection newInstance(TagAccessFactory factory) {
        return new NfcDeviceConnection(factory);
    }

    @Override
    public NfcDeviceConnection get() {
        return newInstance(gatewayProvider.get());
    }
}
