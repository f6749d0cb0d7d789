package app.providers;

import app.mp.MpRequestTunnel;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Each get() builds a new NfcAChannel and asks the provider for a tunnel at that moment.
 * Nothing is cached here.
 */
public final class DependencyFactory implements Factory<NfcAChannel> {
    private final Provider<MpRequestTunnel> provider;

    public DependencyFactory(Provider<MpRequestTunnel> tunnelProvider) {
        this.provider = tunnelProvider;
    }

    public static DependencyFactory create(Provider<MpRequestTunnel> tunnelProvider) {
        return new DependencyFactory(tunnelProvider);
    }

    public static NfcAChannel newInstance(MpRequestTunnel tunnel) {
        return new NfcAChannel(tunnel);
    }

    @Override
    public NfcAChannel get() {
        return newInstance(provider.get());
    }
}
