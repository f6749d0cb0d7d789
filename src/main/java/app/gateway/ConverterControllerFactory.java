/*
 * Factory that assembles a ConverterConnectionManager from five providers: an
 * NfcConnectionManager, a BLECentralController, a BluetoothAdapter, a GatewayFirmwareUpdater and a
 * Handler. create only stores the providers. Each get asks every provider for a value at that
 * moment and hands the values to newInstance, which calls the constructor. Nothing is cached here,
 * so whether callers end up sharing one manager depends on the providers and on how this factory
 * is used.
 */
package app.gateway;

import app.mp.NfcConnectionManager;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ConverterControllerFactory implements Factory<ConverterConnectionManager> {
    /**
     * Supplies the NfcConnectionManager, which becomes the first constructor argument of the
     * manager.
     */
    private final Provider<NfcConnectionManager> settingsProvider;
    private final Provider<BLECentralController> centralControllerProvider;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private final Provider<GatewayFirmwareUpdater> updaterProvider;
    private final Provider<Handler> handlerProvider;

    public ConverterControllerFactory(Provider<NfcConnectionManager> settingsProvider,
                                      Provider<BLECentralController> centralControllerProvider,
                                      Provider<BluetoothAdapter> bluetoothAdapterProvider,
                                      Provider<GatewayFirmwareUpdater> updaterProvider,
                                      Provider<Handler> handlerProvider) {
        this.settingsProvider = settingsProvider;
        this.centralControllerProvider = centralControllerProvider;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
        this.updaterProvider = updaterProvider;
        this.handlerProvider = handlerProvider;
    }

    public static ConverterControllerFactory create(Provider<NfcConnectionManager> settingsProvider,
                                                    Provider<BLECentralController> centralControllerProvider,
                                                    Provider<BluetoothAdapter> bluetoothAdapterProvider,
                                                    Provider<GatewayFirmwareUpdater> updaterProvider,
                                                    Provider<Handler> handlerProvider) {
        return new ConverterControllerFactory(settingsProvider, centralControllerProvider, bluetoothAdapterProvider, updaterProvider, handlerProvider);
    }

    /**
     * Static path for callers that already hold all five dependencies; it performs no checks and
     * no caching.
     */
    public static ConverterConnectionManager newInstance(NfcConnectionManager connectionManager,
                                        BLECentralController centralController,
                                        BluetoothAdapter bluetoothAdapter,
                                        GatewayFirmwareUpdater updater,
                                        Handler handler) {
        return new ConverterConnectionManager(connectionManager, centralController, bluetoothAdapter, updater, handler);
    }

    @Override
    public ConverterConnectionManager get() {
        // The argument order here must match newInstance's parameters. Each call builds a fresh
        // manager.
        return newInstance(settingsProvider.get(),
                centralControllerProvider.get(),
                bluetoothAdapterProvider.get(),
                updaterProvider.get(),
                handlerProvider.get());
    }
}
