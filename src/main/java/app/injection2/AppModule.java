/*
 * Declares how each injected object is built: two plain constructions, two bindings that hand back
 * an implementation under its interface type, a reader built on a request tunnel, an intent-based
 * tag factory, and a selector assembled from five collaborators. The factory classes in this
 * package call these methods, passing in the dependencies they fetch from their providers.
 */
package app.injection2;

import app.connection.DeviceMemoryAccess;
import app.connection.NfcDeviceSession;
import app.gateway.NfcDeviceConnection;
import app.mp.IntentTagFactory;
import app.mp.MpRequestTunnel;
import app.mp.MpTunnelAccessor;
import app.mp.NfcConnectionManager;
import app.mp.PropertyEncoder;
import app.mp.TagFactory;
import app.mp.TagSessionSelector;
import app.providers.NfcAChannel;
import app.reader.NfcReader;
import app.nfca.SpecialNfcAChannel;
import desfire.DesfireCardAdapter;

public class AppModule {

    MpRequestTunnel createMpRequestTunnel() {
        return new MpRequestTunnel();
    }

    PropertyEncoder createPropertyEncoder() {
        return new PropertyEncoder();
    }

    /**
     * Returns the argument unchanged, so the session interface resolves to the same manager object
     * the provider supplied.
     */
    NfcDeviceSession bindNfcDeviceSession(NfcConnectionManager service) {
        return service;
    }

    DeviceMemoryAccess bindDeviceMemoryAccess(MpTunnelAccessor mpTunnelAccessor) {
        return mpTunnelAccessor;
    }

    NfcReader createReader(MpRequestTunnel mpRequestTunnel) {
        return new NfcReader(mpRequestTunnel);
    }

    public TagFactory createTagFactory() {
        return new IntentTagFactory();
    }


    TagSessionSelector createTagSessionSelector(NfcReader _cardReader,
            NfcAChannel _nfcAChannel, SpecialNfcAChannel _specialNfcAChannel,
            NfcDeviceConnection _connectionTransport,
            DesfireCardAdapter _desfireCardAdapter) {
        return new TagSessionSelector(_cardReader,
                _nfcAChannel, _specialNfcAChannel, _connectionTransport, _desfireCardAdapter);
    }

}
