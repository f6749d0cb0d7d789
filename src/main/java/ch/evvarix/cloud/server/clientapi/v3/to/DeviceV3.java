/*
 * Mutable record of one device's properties, filled field by field through setters and read back
 * through getters, with no constructor logic or validation. References to related resources (data
 * profile, owner, software) use DisplayableResourceRefV3, the datapoint snapshot is a
 * DeviceStateV3, and health sits in the nested Health class with its HealthState enum. Several
 * flags are boxed Booleans that can be null, which is distinct from false.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.Map;

public class DeviceV3 {

    private String addressCity;
    private String addressCountry;
    /**
     * Boxed so that an unset value (null) differs from false; isClaimingProtectionActive returns
     * it unchanged.
     */
    private Boolean claimingProtectionActive;
    private DisplayableResourceRefV3 dataprofile;
    private String deviceType;
    private String displayName;
    /**
     * Null until setHealth runs; Health has no constructor logic, so its own fields also start
     * null.
     */
    private Health health;
    private String id;
    /**
     * Primitive, so an unset value reads as false; its accessors are named isDevelopmentDevice and
     * setDevelopmentDevice.
     */
    private boolean isDevelopmentDevice;
    private String masterDeviceId;
    private String materialNumber;
    private DisplayableResourceRefV3 owner;
    private Date productionDate;
    private String productionId;
    private String projectName;
    private String purpose;
    /**
     * Boxed and null until set; setRemoteControlEnabled takes a primitive boolean, so once set
     * through it the value is never null again.
     */
    private Boolean remoteControlEnabled;
    /**
     * Stored and returned as the same map instance that setRunningSoftwareModules received.
     */
    private Map<String, String> runningSoftwareModules;
    private String serialNumber;
    private DisplayableResourceRefV3 software;
    /**
     * Holds the device's DeviceStateV3, whose timestamp and datapoints travel with it.
     */
    private DeviceStateV3 state;

    public String getAddressCity() {
        return addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public DisplayableResourceRefV3 getDataprofile() {
        return dataprofile;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Health getHealth() {
        return health;
    }

    public String getId() {
        return id;
    }

    public String getMasterDeviceId() {
        return masterDeviceId;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public DisplayableResourceRefV3 getOwner() {
        return owner;
    }

    public Date getProductionDate() {
        return productionDate;
    }

    public String getProductionId() {
        return productionId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getPurpose() {
        return purpose;
    }

    public Map<String, String> getRunningSoftwareModules() {
        return runningSoftwareModules;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DisplayableResourceRefV3 getSoftware() {
        return software;
    }

    public DeviceStateV3 getState() {
        return state;
    }
    
    /**
     * Returns null when never set; unboxing the result into a boolean then throws
     * NullPointerException.
     */
    public Boolean isClaimingProtectionActive() {
        return claimingProtectionActive;
    }
    
    public boolean isDevelopmentDevice() {
        return isDevelopmentDevice;
    }
    
    public Boolean isRemoteControlEnabled() {
        return remoteControlEnabled;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }
    
    public void setClaimingProtectionActive(Boolean claimingProtectionActive) {
        this.claimingProtectionActive = claimingProtectionActive;
    }

    public void setDataprofile(DisplayableResourceRefV3 dataprofile) {
        this.dataprofile = dataprofile;
    }

    public void setDevelopmentDevice(boolean isDevelopmentDevice) {
        this.isDevelopmentDevice = isDevelopmentDevice;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHealth(Health health) {
        this.health = health;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMasterDeviceId(String masterDeviceId) {
        this.masterDeviceId = masterDeviceId;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public void setOwner(DisplayableResourceRefV3 owner) {
        this.owner = owner;
    }

    public void setProductionDate(Date productionDate) {
        this.productionDate = productionDate;
    }

    public void setProductionId(String productionId) {
        this.productionId = productionId;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * Autoboxes the argument, so this setter cannot reset the field to null.
     */
    public void setRemoteControlEnabled(boolean remoteControlEnabled) {
        this.remoteControlEnabled = remoteControlEnabled;
    }

    public void setRunningSoftwareModules(Map<String, String> runningSoftwareModules) {
        this.runningSoftwareModules = runningSoftwareModules;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSoftware(DisplayableResourceRefV3 software) {
        this.software = software;
    }

    public void setState(DeviceStateV3 state) {
        this.state = state;
    }

    /**
     * UNKNOWN is a separate case from a null state field in Health; code reading getState must
     * handle both.
     */
    public enum HealthState {
        OK,
        WARNING,
        ERROR,
        UNKNOWN
    }

    /**
     * Health details for a device; every field is nullable, including onlineDays, which is a boxed
     * Integer and so can be absent rather than zero.
     */
    public static class Health {

        private String description;
        private Date lastSeen;
        private Integer onlineDays;
        private HealthState state;

        public String getDescription() {
            return description;
        }

        public Date getLastSeen() {
            return lastSeen;
        }

        public Integer getOnlineDays() {
            return onlineDays;
        }

        public HealthState getState() {
            return state;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLastSeen(Date lastSeen) {
            this.lastSeen = lastSeen;
        }

        public void setOnlineDays(Integer onlineDays) {
            this.onlineDays = onlineDays;
        }

        public void setState(HealthState state) {
            this.state = state;
        }
    }
}
