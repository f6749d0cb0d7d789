package app.providers;

import app.mp.MpRequestTunnel;

import d3.a_2;

import injection.InstanceSource;

/**
 * Each get() builds a new TunnelProvider and asks the provider for a tunnel at that moment.
 * Nothing is cached here.
 */
public final class DependencyFactory implements InstanceSource<TunnelProvider> {
    private final a_2<MpRequestTunnel> provider;

    public DependencyFactory(a_2<MpRequestTunnel> tunnelProvider) {
        this.provider = tunnelProvider;
    }

    public static DependencyFactory create(a_2<MpRequestTunnel> tunnelProvider) {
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
