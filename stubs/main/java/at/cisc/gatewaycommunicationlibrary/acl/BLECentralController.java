// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): scans for gateways and connects to one.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.app.Activity;

import java.util.ArrayList;

public interface BLECentralController {

    interface BluetoothLEConnectionCallback {
        void onDidConnectPeripheral(BLEPeripheral peripheral);

        void onDidDisconnectPeripheral();

        void onDiscoverPeripherals(ArrayList<BLEPeripheral> allPeripherals, BLEPeripheral nearestPeripheral);

        void onTryToReconnectPeripheral();

        void onWillConnectPeripheral(BLEPeripheral peripheral);
    }

    interface BluetoothLECommunicationCallback {
        void onBatteryLevelChanged(int batteryLevel);

        void onNFCTagTypeChanged(char tagType);
    }

    void attachTo(Activity activity);

    void beginScanning(ScanMode scanMode);

    void stopScanningForDevice();

    void tryToConnectPeripheral(BLEPeripheral peripheral);

    void disconnectPeripheral();

    void registerConnectionCallback(BluetoothLEConnectionCallback callback);

    void registerCommunicationCallback(BluetoothLECommunicationCallback callback);
}
