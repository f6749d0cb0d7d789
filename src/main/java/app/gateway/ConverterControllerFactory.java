package app.gateway;

import app.mp.NfcConnectionManager;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;

import d3.a_2;

import injection.InstanceSource;

/**
 * Builds a new ConverterConnectionManager on every get() from five providers, each queried at that
 * call.
 */
public final class ConverterControllerFactory implements InstanceSource<ConverterConnectionManager> {
    /**
     * Supplies the NfcConnectionManager that goes first into the ConverterConnectionManager
     * constructor.
     */
    private final a_2<NfcConnectionManager> settingsProvider;
    private final a_2<BLECentralController> centralControllerProvider;
    private final a_2<BluetoothAdapter> bluetoothAdapterProvider;
    private final a_2<GatewayFirmwareUpdater> updaterProvider;
    private final a_2<Handler> handlerProvider;

    public ConverterControllerFactory(a_2<NfcConnectionManager> settingsProvider,
                                      a_2<BLECentralController> centralControllerProvider,
                                      a_2<BluetoothAdapter> bluetoothAdapterProvider,
                                      a_2<GatewayFirmwareUpdater> updaterProvider,
                                      a_2<Handler> handlerProvider) {
        this.settingsProvider = settingsProvider;
        this.centralControllerProvider = centralControllerProvider;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
        this.updaterProvider = updaterProvider;
        this.handlerProvider = handlerProvider;
    }

    public static ConverterControllerFactory create(a_2<NfcConnectionManager> settingsProvider,
                                                    a_2<BLECentralController> centralControllerProvider,
                                                    a_2<BluetoothAdapter> bluetoothAdapterProvider,
                                                    a_2<GatewayFirmwareUpdater> updaterProvider,
                                                    a_2<Handler> handlerProvider) {
        return new ConverterControllerFactory(settingsProvider, centralControllerProvider, bluetoothAdapterProvider, updaterProvider, handlerProvider);
    }

    /**
     * Static path for callers that already hold all five dependencies and have no providers.
     */
    public static ConverterConnectionManager newInstance(NfcConnectionManager connectionManager,
                                        BLECentralController centralController,
                                        BluetoothAdapter bluetoothAdapter,
                                        GatewayFirmwareUpdater updater,
                                        Handler handler) {
        // Argument order must match the ConverterConnectionManager constructor. All five types
        // differ, so a misordering fails to compile instead of silently swapping values.
        return new ConverterConnectionManager(connectionManager, centralController, bluetoothAdapter, updater, handler);
    }

    @Override
    public ConverterConnectionManager get() {
        // Providers are asked in constructor order. Any provider that creates objects does so
        // again on every get().
        return newInstance(settingsProvider.get(),
                centralControllerProvider.get(),
                bluetoothAdapterProvider.get(),
                updaterProvider.get(),
                handlerProvider.get());
    }
}
