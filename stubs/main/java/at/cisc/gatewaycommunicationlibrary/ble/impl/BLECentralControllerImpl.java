// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the controller; with Bluetooth on, its scans find the one simulated gateway in reach (SimulatedGateway) and it connects to it.
package at.cisc.gatewaycommunicationlibrary.ble.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;
import at.cisc.gatewaycommunicationlibrary.acl.SimulatedGateway;

import java.util.ArrayList;

/** Answers through the registered callbacks on the main thread, as Bluetooth's results arrive. */
public final class BLECentralControllerImpl implements BLECentralController {
    private static final BLECentralControllerImpl INSTANCE = new BLECentralControllerImpl();

    private BluetoothLEConnectionCallback connectionCallback;
    private BluetoothLECommunicationCallback communicationCallback;
    private Context context;

    private BLECentralControllerImpl() {
    }

    public static BLECentralController getInstance() {
        return INSTANCE;
    }

    @Override
    public void attachTo(Activity activity) {
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    /** The adapter when Bluetooth is on, else null. */
    private BluetoothAdapter bluetooth() {
        BluetoothManager manager = context == null ? null : context.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    private static void later(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    @Override
    public void beginScanning(ScanMode scanMode) {
        later(() -> {
            ArrayList<BLEPeripheral> found = new ArrayList<>();
            BluetoothAdapter adapter = bluetooth();
            SimulatedGateway gateway = SimulatedGateway.inReach();
            if (adapter != null) {
                found.add(new BLEPeripheral(adapter.getRemoteDevice(gateway.address()), gateway));
            }
            if (connectionCallback != null) {
                connectionCallback.onDiscoverPeripherals(found, found.isEmpty() ? null : found.get(0));
            }
        });
    }

    @Override
    public void stopScanningForDevice() {
    }

    @Override
    public void tryToConnectPeripheral(BLEPeripheral peripheral) {
        later(() -> {
            if (connectionCallback == null) {
                return;
            }
            connectionCallback.onWillConnectPeripheral(peripheral);
            SimulatedGateway gateway = SimulatedGateway.inReach();
            if (bluetooth() != null && communicationCallback != null && gateway.connect(peripheral, communicationCallback)) {
                connectionCallback.onDidConnectPeripheral(peripheral);
                communicationCallback.onBatteryLevelChanged(gateway.getBatteryLevel());
            } else {
                connectionCallback.onDidDisconnectPeripheral();
            }
        });
    }

    @Override
    public void disconnectPeripheral() {
        SimulatedGateway.inReach().disconnect();
        later(() -> {
            if (connectionCallback != null) {
                connectionCallback.onDidDisconnectPeripheral();
            }
        });
    }

    @Override
    public void registerConnectionCallback(BluetoothLEConnectionCallback callback) {
        connectionCallback = callback;
    }

    @Override
    public void registerCommunicationCallback(BluetoothLECommunicationCallback callback) {
        communicationCallback = callback;
    }
}
