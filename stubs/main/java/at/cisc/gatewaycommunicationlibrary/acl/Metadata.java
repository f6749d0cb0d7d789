// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): what a gateway advertises about itself.
package at.cisc.gatewaycommunicationlibrary.acl;

public class Metadata {

    public enum BLESoftwareUpdate {
        NO_UPDATE_REQUIRED, BLE_STACK_UPDATE_REQUIRED, BLE_APP_UPDATE_REQUIRED
    }

    public enum GatewayFirmwareUpdate {
        NO_UPDATE_REQUIRED, FIRMWARE_UPDATE_REQUIRED
    }

    private final int batteryLevel;
    private final boolean battCharging;
    private final BLESoftwareUpdate bleSoftwareUpdateFlag;
    private final GatewayFirmwareUpdate gatewayFirmwareUpdateFlag;

    public Metadata(int batteryLevel, boolean battCharging, BLESoftwareUpdate bleSoftwareUpdateFlag,
                    GatewayFirmwareUpdate gatewayFirmwareUpdateFlag) {
        this.batteryLevel = batteryLevel;
        this.battCharging = battCharging;
        this.bleSoftwareUpdateFlag = bleSoftwareUpdateFlag;
        this.gatewayFirmwareUpdateFlag = gatewayFirmwareUpdateFlag;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public boolean isBattCharging() {
        return battCharging;
    }

    public BLESoftwareUpdate getBleSoftwareUpdateFlag() {
        return bleSoftwareUpdateFlag;
    }

    public GatewayFirmwareUpdate getGatewayFirmwareUpdateFlag() {
        return gatewayFirmwareUpdateFlag;
    }
}
