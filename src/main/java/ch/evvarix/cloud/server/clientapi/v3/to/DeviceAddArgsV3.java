/*
 * Mutable argument holder for adding a device: authorization code, group id, serial number and
 * timestamp, each null until its setter is called.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

/**
 * Serves as the payload type of DeviceAddOperationV3.
 */
public class DeviceAddArgsV3 {
    private String authorizationCode;
    private String groupId;
    private String serialNumber;
    private Date timestamp;
    
    public String getAuthorizationCode() {
        return authorizationCode;
    }
    
    public String getGroupId() {
        return groupId;
    }
    
    public String getSerialNumber() {
        return serialNumber;
    }
    
    public Date getTimestamp() {
        return timestamp;
    }
    
    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }
    
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Stores the Date by reference, so changing it afterwards also changes this object's
     * timestamp.
     */
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    
}
