// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): what a gateway advertises about itself.
package at.cisc.gatewaycommunicationlibrary.acl;

public class Metadata {
    private final int batteryLevel;

    public Metadata(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
