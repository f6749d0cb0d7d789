/*
 * Assembles a TagSessionSelector from five dependencies: get() pulls a reader, an NfcAChannel, a
 * SpecialNfcAChannel, an NfcDeviceConnection and a DesfireCardAdapter from their providers and
 * passes them with the module to provideResult, which forwards them to
 * AppModule.createTagSessionSelector. A new selector is built on every call.
 */
package app.injection2;

import app.gateway.NfcDeviceConnection;
import app.mp.TagSessionSelector;
import app.providers.NfcAChannel;
import app.reader.NfcReader;
import app.nfca.SpecialNfcAChannel;
import desfire.DesfireCardAdapter;

public final class ResultFactory implements dagger.internal.Factory<TagSessionSelector> {

    /**
     * Field names do not follow the types: sessionProvider supplies the SpecialNfcAChannel and
     * listenerProvider the DesfireCardAdapter.
     */
    public ResultFactory(AppModule module, javax.inject.Provider<NfcReader> readerProvider,
            javax.inject.Provider<NfcAChannel> settingsProvider, javax.inject.Provider<SpecialNfcAChannel> sessionProvider,
            javax.inject.Provider<NfcDeviceConnection> transportProvider,
            javax.inject.Provider<DesfireCardAdapter> listenerProvider) {
        this.module = module;
        this.readerProvider = readerProvider;
        this.settingsProvider = settingsProvider;
        this.sessionProvider = sessionProvider;
        this.transportProvider = transportProvider;
        this.listenerProvider = listenerProvider;
    }

    private final AppModule module;

    private final javax.inject.Provider<NfcReader> readerProvider;

    /**
     * Supplies the plain NfcAChannel, which becomes the selector's second constructor argument.
     */
    private final javax.inject.Provider<NfcAChannel> settingsProvider;

    private final javax.inject.Provider<SpecialNfcAChannel> sessionProvider;

    /**
     * Supplies the NfcDeviceConnection, passed fourth after both channel types.
     */
    private final javax.inject.Provider<NfcDeviceConnection> transportProvider;

    private final javax.inject.Provider<DesfireCardAdapter> listenerProvider;

    public static ResultFactory create(AppModule module, javax.inject.Provider<NfcReader> readerProvider,
            javax.inject.Provider<NfcAChannel> settingsProvider, javax.inject.Provider<SpecialNfcAChannel> sessionProvider,
            javax.inject.Provider<NfcDeviceConnection> transportProvider,
            javax.inject.Provider<DesfireCardAdapter> listenerProvider) {
        return new ResultFactory(module, readerProvider, settingsProvider, sessionProvider,
                transportProvider, listenerProvider);
    }

    /**
     * Argument order must match createTagSessionSelector, which takes reader, settings, state listener,
     * transport, then the DESFire adapter.
     */
    public static TagSessionSelector provideResult(AppModule module, NfcReader reader,
            NfcAChannel settings, SpecialNfcAChannel session, NfcDeviceConnection transport,
            DesfireCardAdapter listener) {
        // checkNotNullFromProvides throws NullPointerException if createTagSessionSelector returns
        // null, so callers never receive a null selector.
        return dagger.internal.Preconditions.checkNotNullFromProvides(
                module.createTagSessionSelector(reader, settings, session, transport, listener));
    }

    @Override
    public TagSessionSelector get() {
        // Java evaluates these arguments left to right, so the providers are asked in the order
        // reader, channel, special channel, transport, adapter, and an exception from an earlier
        // provider means the later ones are never called.
        return provideResult(module, readerProvider.get(), settingsProvider.get(),
                sessionProvider.get(), transportProvider.get(), listenerProvider.get());
    }
}
