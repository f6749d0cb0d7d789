package desfire;

import app.mp.MpRequestTunnel;

/**
 * Simple factory for {@link DesfireCardAdapter}.
 */
public final class DesfireCardAdapterFactory implements c3.c_2<DesfireCardAdapter> {
    private final d3.a_2<MpRequestTunnel> provider;

    public DesfireCardAdapterFactory(d3.a_2<MpRequestTunnel> provider) {
        this.provider = provider;
    }

    public static DesfireCardAdapterFactory create(d3.a_2<MpRequestTunnel> provider) {
        return new DesfireCardAdapterFactory(provider);
    }

    /**
     * Lets callers build an adapter directly from a tunnel without a factory instance.
     */
    public static DesfireCardAdapter createAdapter(MpRequestTunnel requestTunnel) {
        return new DesfireCardAdapter(requestTunnel);
    }

    @Override
    public DesfireCardAdapter get() {
        // Each call builds a new adapter; none is cached here.
        return createAdapter(provider.get());
    }
}
