/*
 * Supplies MpRequestTunnel instances through AppModule.createMpRequestTunnel; since that method
 * constructs a new object, each get() returns a fresh tunnel.
 */
package app.injection2;

import app.mp.MpRequestTunnel;

public final class NfcAdapterFactory implements dagger.internal.Factory<MpRequestTunnel> {

    public NfcAdapterFactory(AppModule module) {
        this.module = module;
    }
    private final AppModule module;

    public static NfcAdapterFactory create(AppModule module) {
        return new NfcAdapterFactory(module);
    }

    public static MpRequestTunnel provideNfcAdapter(AppModule module) {
        // A null from the module raises NullPointerException here instead of reaching the caller.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createMpRequestTunnel());
    }

    @Override
    public MpRequestTunnel get() {
        return provideNfcAdapter(module);
    }
}
