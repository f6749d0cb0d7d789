/*
 * Dagger factory that builds a DesfireCardAdapter from a MpRequestTunnel provider.
 */
package desfire;

import app.mp.MpRequestTunnel;

/**
 * Simple factory for {@link DesfireCardAdapter}.
 */
public final class DesfireCardAdapterFactory implements dagger.internal.Factory<DesfireCardAdapter> {
    private final javax.inject.Provider<MpRequestTunnel> provider;

    public DesfireCardAdapterFactory(javax.inject.Provider<MpRequestTunnel> provider) {
        this.provider = provider;
    }

    public static DesfireCardAdapterFactory create(javax.inject.Provider<MpRequestTunnel> provider) {
        return new DesfireCardAdapterFactory(provider);
    }

    public static DesfireCardAdapter createAdapter(MpRequestTunnel requestTunnel) {
        return new DesfireCardAdapter(requestTunnel);
    }

    @Override
    public DesfireCardAdapter get() {
        // The provider is queried on every call, and each call returns a separate adapter with its
        // own card state.
        return createAdapter(provider.get());
    }
}
