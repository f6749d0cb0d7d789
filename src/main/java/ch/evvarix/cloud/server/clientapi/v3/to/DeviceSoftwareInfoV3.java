/*
 * Reports a device's software state: the current version, an available update and its version as
 * DisplayableResourceRefV3 values, an update mode string, and flags for update support and a
 * pending update. All fields are plain mutable properties with no checks between them. For
 * example, updatePending can be true while availableUpdate is null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceSoftwareInfoV3 {
    /**
     * Null until set; the setter keeps the reference it is given.
     */
    private DisplayableResourceRefV3 availableUpdate;
    
    private DisplayableResourceRefV3 availableUpdateVersion;
    
    private DisplayableResourceRefV3 currentVersion;
    
    /**
     * A free-form string; this class checks no values.
     */
    private String softwareUpdateMode;
    
    /**
     * Defaults to false until set, as updatePending does.
     */
    private boolean softwareUpdateSupported;

    private boolean updatePending;

    public DisplayableResourceRefV3 getAvailableUpdate() {
        return availableUpdate;
    }

    public DisplayableResourceRefV3 getAvailableUpdateVersion() {
        return availableUpdateVersion;
    }

    public DisplayableResourceRefV3 getCurrentVersion() {
        return currentVersion;
    }

    public String getSoftwareUpdateMode() {
        return softwareUpdateMode;
    }

    public boolean isSoftwareUpdateSupported() {
        return softwareUpdateSupported;
    }
    
    public boolean isUpdatePending() {
        return updatePending;
    }
    
    public void setAvailableUpdate(DisplayableResourceRefV3 availableUpdate) {
        this.availableUpdate = availableUpdate;
    }
    
    public void setAvailableUpdateVersion(DisplayableResourceRefV3 availableUpdateVersion) {
        this.availableUpdateVersion = availableUpdateVersion;
    }
    
    public void setCurrentVersion(DisplayableResourceRefV3 currentVersion) {
        this.currentVersion = currentVersion;
    }
    
    public void setSoftwareUpdateMode(String softwareUpdateMode) {
        this.softwareUpdateMode = softwareUpdateMode;
    }
    
    public void setSoftwareUpdateSupported(boolean softwareUpdateSupported) {
        this.softwareUpdateSupported = softwareUpdateSupported;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }
}
