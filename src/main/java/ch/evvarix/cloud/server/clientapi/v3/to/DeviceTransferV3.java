/*
 * Holds one device transfer record between an owner and a receiver. Only the id comes through the
 * constructor; the device, owner and receiver are built by setters from their parts into
 * ResourceRefV3 subclasses, so callers never pass reference objects directly. Until its setter
 * runs, each of those fields stays null and withData stays false.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3.DeviceRefV3;
import ch.evvarix.cloud.server.clientapi.v3.to.ResourceRefV3.UserOrGroupRefV3;

import java.util.Date;

public class DeviceTransferV3 {

    private Date createdAt;
    private DeviceRefV3 device;
    private UserOrGroupRefV3 owner;
    private UserOrGroupRefV3 receiver;
    private boolean withData;

    private String id;
    
    DeviceTransferV3() {
    }

    public DeviceTransferV3(String id) {
        this.id = id;
    }
    
    public Date getCreatedAt() {
        return createdAt;
    }
    
    public DeviceRefV3 getDevice() {
        return device;
    }
    
    public String getId() {
        return id;
    }
    
    public UserOrGroupRefV3 getOwner() {
        return owner;
    }
    
    public UserOrGroupRefV3 getReceiver() {
        return receiver;
    }

    public boolean isWithData() {
        return withData;
    }
    
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    
    /**
     * Each call replaces any previous device reference with a fresh DeviceRefV3.
     */
    public void setDevice(String id, String displayName, String serialNumber) {
        this.device = new DeviceRefV3(id, displayName, serialNumber);
    }
    
    /**
     * Owner and receiver share the UserOrGroupRefV3 type and the parameter order id, displayName,
     * email.
     */
    public void setOwner(String id, String displayName, String email) {
        this.owner = new UserOrGroupRefV3(id, displayName, email);
    }

    public void setReceiver(String id, String displayName, String email) {
        this.receiver = new UserOrGroupRefV3(id, displayName, email);
    }

    public void setWithData(boolean withData) {
        this.withData = withData;
    }
    
}
