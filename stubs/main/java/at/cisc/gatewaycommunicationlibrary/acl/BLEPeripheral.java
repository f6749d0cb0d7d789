// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): a gateway found over Bluetooth LE.
package at.cisc.gatewaycommunicationlibrary.acl;

import android.bluetooth.BluetoothDevice;

public class BLEPeripheral {
    private final BluetoothDevice peripheral;
    private String name;

    public BLEPeripheral(BluetoothDevice peripheral, String name) {
        this.peripheral = peripheral;
        this.name = name;
    }

    public BluetoothDevice getPeripheral() {
        return peripheral;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
