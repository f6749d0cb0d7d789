package app.injection2;

import app.gateway.NfcDeviceConnection;
import app.mp.TagSessionSelector;
import app.providers.Settings;
import app.reader.NfcReader;
import app.state.StateListener;
import desfire.DesfireCardAdapter;

public final class ResultFactory implements c3.c_2<TagSessionSelector> {

    /**
     * Field names do not follow the types: sessionProvider supplies the StateListener and
     * listenerProvider the DesfireCardAdapter.
     */
    public ResultFactory(AppModule module, d3.a_2<NfcReader> readerProvider,
            d3.a_2<Settings> settingsProvider, d3.a_2<StateListener> sessionProvider,
            d3.a_2<NfcDeviceConnection> transportProvider,
            d3.a_2<DesfireCardAdapter> listenerProvider) {
        this.module = module;
        this.readerProvider = readerProvider;
        this.settingsProvider = settingsProvider;
        this.sessionProvider = sessionProvider;
        this.transportProvider = transportProvider;
        this.listenerProvider = listenerProvider;
    }

    private final AppModule module;

    private final d3.a_2<NfcReader> readerProvider;

    private final d3.a_2<Settings> settingsProvider;

    private final d3.a_2<StateListener> sessionProvider;

    private final d3.a_2<NfcDeviceConnection> transportProvider;

    private final d3.a_2<DesfireCardAdapter> listenerProvider;

    public static ResultFactory create(AppModule module, d3.a_2<NfcReader> readerProvider,
            d3.a_2<Settings> settingsProvider, d3.a_2<StateListener> sessionProvider,
            d3.a_2<NfcDeviceConnection> transportProvider,
            d3.a_2<DesfireCardAdapter> listenerProvider) {
        return new ResultFactory(module, readerProvider, settingsProvider, sessionProvider,
                transportProvider, listenerProvider);
    }

    /**
     * Argument order must match createSession, which takes reader, settings, state listener,
     * transport, then the DESFire adapter.
     */
    public static TagSessionSelector provideResult(AppModule module, NfcReader reader,
            Settings settings, StateListener session, NfcDeviceConnection transport,
            DesfireCardAdapter listener) {
        return c3.e_2.e(
                module.createSession(reader, settings, session, transport, listener));
    }

    @Override
    public TagSessionSelector get() {
        return provideResult(module, readerProvider.get(), settingsProvider.get(),
                sessionProvider.get(), transportProvider.get(), listenerProvider.get());
    }
}
