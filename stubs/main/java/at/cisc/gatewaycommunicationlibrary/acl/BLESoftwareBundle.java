// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the gateway's Bluetooth stack and app images.
package at.cisc.gatewaycommunicationlibrary.acl;

public class BLESoftwareBundle {
    private final byte[] stack;
    private final byte[] app;

    public BLESoftwareBundle(byte[] stack, byte[] app) {
        this.stack = stack;
        this.app = app;
    }

    public byte[] getStack() {
        return stack;
    }

    public byte[] getApp() {
        return app;
    }
}
