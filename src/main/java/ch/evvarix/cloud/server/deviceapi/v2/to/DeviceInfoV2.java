/*
 * Device description returned by getDevice: identity fields such as id, type, serial number and
 * MAC address, display and instance names, owner details, and three flags for ownership, claiming
 * protection and an ongoing transfer. It is a plain getter and setter bean with no checks linking
 * fields, so hasOwner can be true while the owner fields are null.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class DeviceInfoV2 {

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Named getHasOwner, so bean conventions expose the property as hasOwner, matching the field.
     */
    public boolean getHasOwner() {
        return hasOwner;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Uses the is prefix, unlike getHasOwner, so the bean property name is
     * claimingProtectionActive.
     */
    public boolean isClaimingProtectionActive() {
        return claimingProtectionActive;
    }

    public boolean isInTransfer() {
        return inTransfer;
    }

    public void setClaimingProtectionActive(boolean claimingProtectionActive) {
        this.claimingProtectionActive = claimingProtectionActive;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHasOwner(boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    public void setInTransfer(boolean inTransfer) {
        this.inTransfer = inTransfer;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Owner fields are nullable strings; ownerType is free text with no set of allowed values
     * defined here.
     */
    private String ownerName;
    private String ownerEmail;
    private String ownerId;
    private String ownerType;
    private String deviceId;
    private String deviceType;
    private String macAddress;
    private String serialNumber;
    private String instanceName;
    private String displayName;
    /**
     * Primitive flags start false and stay so unless set.
     */
    private boolean hasOwner;
    private boolean claimingProtectionActive;
    private boolean inTransfer;

}
