// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the controller without Bluetooth on the JVM; a scan finds nothing, a connection attempt fails.
package at.cisc.gatewaycommunicationlibrary.ble.impl;

import android.app.Activity;

import at.cisc.gatewaycommunicationlibrary.acl.BLECentralController;
import at.cisc.gatewaycommunicationlibrary.acl.BLEPeripheral;
import at.cisc.gatewaycommunicationlibrary.acl.ScanMode;

import java.util.ArrayList;

public final class BLECentralControllerImpl implements BLECentralController {
    private static final BLECentralControllerImpl INSTANCE = new BLECentralControllerImpl();

    private BluetoothLEConnectionCallback connectionCallback;

    private BLECentralControllerImpl() {
    }

    public static BLECentralController getInstance() {
        return INSTANCE;
    }

    @Override
    public void attachTo(Activity activity) {
    }

    @Override
    public void beginScanning(ScanMode scanMode) {
        if (connectionCallback != null) {
            connectionCallback.onDiscoverPeripherals(new ArrayList<>(), null);
        }
    }

    @Override
    public void stopScanningForDevice() {
    }

    @Override
    public void tryToConnectPeripheral(BLEPeripheral peripheral) {
        if (connectionCallback != null) {
            connectionCallback.onDidDisconnectPeripheral();
        }
    }

    @Override
    public void disconnectPeripheral() {
    }

    @Override
    public void registerConnectionCallback(BluetoothLEConnectionCallback callback) {
        connectionCallback = callback;
    }

    @Override
    public void registerCommunicationCallback(BluetoothLECommunicationCallback callback) {
    }
}
