/*
 * Outcome of a device transfer, built through two factories: transferAborted gives transferred
 * false with a null deviceId, and transferSuccessful gives true with the given id.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceTransferResultV3 {
    
    private boolean transferred;
    private String deviceId;
    
    /**
     * Leaves transferred false and deviceId null, the same values transferAborted produces.
     */
    DeviceTransferResultV3() {
    }
    
    private DeviceTransferResultV3(boolean transferred, String deviceId) {
        this.transferred = transferred;
        this.deviceId = deviceId;
    }
    
    public static DeviceTransferResultV3 transferAborted() {
        return new DeviceTransferResultV3(false, null);
    }
    
    public static DeviceTransferResultV3 transferSuccessful(String deviceId) {
        return new DeviceTransferResultV3(true, deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isTransferred() {
        return transferred;
    }
    
}
