// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): bytes to write at a page/address.
package at.cisc.gatewaycommunicationlibrary.acl;

public class WriteBlock {
    private final byte[] data;
    private final int index;

    public WriteBlock(byte[] data, int index) {
        this.data = data.clone();
        this.index = index;
    }

    public byte[] getData() {
        return data.clone();
    }

    public int getIndex() {
        return index;
    }
}
