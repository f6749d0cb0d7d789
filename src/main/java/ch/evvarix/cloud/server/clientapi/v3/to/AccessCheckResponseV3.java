/*
 * Holds a device id and device serial as a read-only value; nothing changes them after the public
 * constructor sets them.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class AccessCheckResponseV3 {
    private String deviceId;
    private String deviceSerial;
    
    /**
     * Leaves both fields null.
     */
    AccessCheckResponseV3() {
        super();
    }
    
    public AccessCheckResponseV3(String deviceId, String deviceSerial) {
        super();
        this.deviceId = deviceId;
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }
 }
