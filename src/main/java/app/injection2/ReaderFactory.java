/*
 * Builds an NfcReader on top of an MpRequestTunnel: get() first pulls the tunnel from
 * settingsProvider, then hands it to AppModule.createReader, which wraps it in a new reader.
 */
package app.injection2;

import app.mp.MpRequestTunnel;
import app.reader.NfcReader;

public final class ReaderFactory implements dagger.internal.Factory<NfcReader> {

    public ReaderFactory(AppModule module, javax.inject.Provider<MpRequestTunnel> settingsProvider) {
        this.module = module;
        this.settingsProvider = settingsProvider;
    }
    private final AppModule module;

    private final javax.inject.Provider<MpRequestTunnel> settingsProvider;

    public static ReaderFactory create(AppModule module, javax.inject.Provider<MpRequestTunnel> settingsProvider) {
        return new ReaderFactory(module, settingsProvider);
    }

    public static NfcReader provideReader(AppModule module, MpRequestTunnel settings) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createReader(settings));
    }

    @Override
    public NfcReader get() {
        // The provider runs before the module method, so a failing tunnel provider stops the
        // reader from being built; each call yields a new reader.
        return provideReader(module, settingsProvider.get());
    }
}
