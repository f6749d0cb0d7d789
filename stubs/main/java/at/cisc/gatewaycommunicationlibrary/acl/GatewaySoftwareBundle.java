// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the gateway's NFC firmware with its Bluetooth images.
package at.cisc.gatewaycommunicationlibrary.acl;

public class GatewaySoftwareBundle {
    private final byte[] firmware;
    private final BLESoftwareBundle bleSoftwareBundle;

    public GatewaySoftwareBundle(byte[] firmware, BLESoftwareBundle bleSoftwareBundle) {
        this.firmware = firmware;
        this.bleSoftwareBundle = bleSoftwareBundle;
    }

    public byte[] getFirmware() {
        return firmware;
    }

    public BLESoftwareBundle getBleSoftwareBundle() {
        return bleSoftwareBundle;
    }
}
