/*
 * Arguments for installing a software update: the target device id and the update id. It is the
 * payload type of InstallSoftwareUpdateOperationV3, and both fields can be set by constructor or
 * changed later by setters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class InstallSoftwareUpdateArgsV3 {
    
    private String deviceId;
    private String softwareUpdateId;
    
    /**
     * Leaves both ids null.
     */
    InstallSoftwareUpdateArgsV3() {
    }
    
    public InstallSoftwareUpdateArgsV3(String deviceId, String softwareUpdateId) {
        this.deviceId = deviceId;
        this.softwareUpdateId = softwareUpdateId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSoftwareUpdateId() {
        return softwareUpdateId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }    

    public void setSoftwareUpdateId(String softwareUpdateId) {
        this.softwareUpdateId = softwareUpdateId;
    }
    
}
