package app.providers;

import app.mp.MpRequestTunnel;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Each get() builds a new TunnelProvider and asks the provider for a tunnel at that moment.
 * Nothing is cached here.
 */
public final class DependencyFactory implements Factory<TunnelProvider> {
    private final Provider<MpRequestTunnel> provider;

    public DependencyFactory(Provider<MpRequestTunnel> tunnelProvider) {
        this.provider = tunnelProvider;
    }

    public static DependencyFactory create(Provider<MpRequestTunnel> tunnelProvider) {
        return new DependencyFactory(tunnelProvider);
    }

    public static TunnelProvider newInstance(MpRequestTunnel tunnel) {
        return new TunnelProvider(tunnel);
    }

    @Override
    public TunnelProvider get() {
        return newInstance(provider.get());
    }
}
