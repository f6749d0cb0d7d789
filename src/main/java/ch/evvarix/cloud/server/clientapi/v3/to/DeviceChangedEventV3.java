/*
 * Event carrying a device id and a DeviceV3; both fields are public, so code can set them directly
 * or through the setters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceChangedEventV3 {
    
    public DeviceV3 device;
    
    public String deviceId;

    public DeviceV3 getDevice() {
        return device;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDevice(DeviceV3 device) {
        this.device = device;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
