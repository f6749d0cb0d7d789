// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): what a gateway advertises about itself.
package at.cisc.gatewaycommunicationlibrary.acl;

/** The gateway's battery and software as it reports them; an update is due for each part not at the version the app ships. */
public class Metadata {
    public enum BLESoftwareUpdate {
        NO_UPDATE_REQUIRED, BLE_STACK_UPDATE_REQUIRED, BLE_APP_UPDATE_REQUIRED
    }

    public enum GatewayFirmwareUpdate {
        NO_UPDATE_REQUIRED, FIRMWARE_UPDATE_REQUIRED
    }

    private final SimulatedGateway gateway;

    public Metadata(SimulatedGateway gateway) {
        this.gateway = gateway;
    }

    public int getBatteryLevel() {
        return gateway.getBatteryLevel();
    }

    /** The stand-in's gateway never sees a charger. */
    public boolean isBattCharging() {
        return false;
    }

    public BLESoftwareUpdate getBleSoftwareUpdateFlag() {
        if (!SimulatedGateway.BLE_STACK_VERSION.equals(gateway.getBleStackVersion())) {
            return BLESoftwareUpdate.BLE_STACK_UPDATE_REQUIRED;
        }
        return SimulatedGateway.BLE_APP_VERSION.equals(gateway.getBleAppVersion())
                ? BLESoftwareUpdate.NO_UPDATE_REQUIRED : BLESoftwareUpdate.BLE_APP_UPDATE_REQUIRED;
    }

    public GatewayFirmwareUpdate getGatewayFirmwareUpdateFlag() {
        return SimulatedGateway.FIRMWARE_VERSION.equals(gateway.getFirmwareVersion())
                ? GatewayFirmwareUpdate.NO_UPDATE_REQUIRED : GatewayFirmwareUpdate.FIRMWARE_UPDATE_REQUIRED;
    }

    public String getFwVersion() {
        return gateway.getFirmwareVersion();
    }

    public String getBleAppVersion() {
        return gateway.getBleAppVersion();
    }

    public String getBleStackVersion() {
        return gateway.getBleStackVersion();
    }
}
