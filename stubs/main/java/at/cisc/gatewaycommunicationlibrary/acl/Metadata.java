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

    public Metadata(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /** The stand-in never sees a charger. */
    public boolean isBattCharging() {
        return false;
    }

    /** The stand-in's gateways run current software. */
    public BLESoftwareUpdate getBleSoftwareUpdateFlag() {
        return BLESoftwareUpdate.NO_UPDATE_REQUIRED;
    }

    public GatewayFirmwareUpdate getGatewayFirmwareUpdateFlag() {
        return GatewayFirmwareUpdate.NO_UPDATE_REQUIRED;
    }

    /** The versions of the software the app ships (res/raw), which the stand-in's gateways run. */
    public String getFwVersion() {
        return "1.2.2";
    }

    public String getBleAppVersion() {
        return "1.0.0";
    }

    public String getBleStackVersion() {
        return "2.1.1.0";
    }
}
