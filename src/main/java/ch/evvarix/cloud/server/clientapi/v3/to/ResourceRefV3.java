/*
 * Minimal reference to another resource by id and display name, with two nested subclasses:
 * UserOrGroupRefV3 adds an email and DeviceRefV3 adds a serial number. DeviceTransferV3 builds
 * these from its setters. No equals or hashCode is defined here, so two references with the same
 * id still compare by identity.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class ResourceRefV3 {
    
    private String id;
    private String displayName;
    
    /**
     * Leaves id and displayName null; the subclasses' no-arg constructors reach it through the
     * implicit super call.
     */
    ResourceRefV3() {
    }
    
    public ResourceRefV3(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    public String getId() {
        return id;
    }
    
    public static class UserOrGroupRefV3 extends ResourceRefV3 {
        
        private String email;
        
        UserOrGroupRefV3() {
        }
        
        public UserOrGroupRefV3(String id, String displayName, String email) {
            super(id, displayName);
            this.email = email;
        }
        
        public String getEmail() {
            return email;
        }
        
    }
    
    public static class DeviceRefV3 extends ResourceRefV3 {
        
        private String serialNumber;
        
        DeviceRefV3() {
        }
        
        public DeviceRefV3(String id, String displayName, String serialNumber) {
            super(id, displayName);
            this.serialNumber = serialNumber;
        }
        
        public String getSerialNumber() {
            return serialNumber;
        }
        
    }
    
}
