/*
 * Factory whose get asks the TagAccessFactory provider for a value and wraps it in a new
 * NfcDeviceConnection through newInstance. create only stores the provider, and nothing is cached
 * here.
 */
package app.gateway;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class GatewayProviderFactory implements Factory<NfcDeviceConnection> {
    private final Provider<TagAccessFactory> gatewayProvider;

    public GatewayProviderFactory(Provider<TagAccessFactory> gatewayProvider) {
        this.gatewayProvider = gatewayProvider;
    }

    public static GatewayProviderFactory create(Provider<TagAccessFactory> gatewayProvider) {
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
