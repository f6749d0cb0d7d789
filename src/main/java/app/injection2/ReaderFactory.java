package app.injection2;

import app.mp.MpRequestTunnel;
import app.reader.NfcReader;

public final class ReaderFactory implements c3.c_2<NfcReader> {

    public ReaderFactory(AppModule module, d3.a_2<MpRequestTunnel> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }
    private final AppModule module;

    private final d3.a_2<MpRequestTunnel> settingsProvider;

    public static ReaderFactory create(AppModule module, d3.a_2<MpRequestTunnel> settingsProvider) {
        return new ReaderFactory(module, settingsProvider);
    }

    /**
     * The reader is built around the tunnel passed in, so readers share a tunnel only if the same
     * instance is passed.
     */
    public static NfcReader provideReader(AppModule module, MpRequestTunnel settings) {
        return c3.e_2.e(module.createReader(settings));
    }

    @Override
    public NfcReader get() {
        return provideReader(module, settingsProvider.get());
    }
}
