/*
 * Data holder for what the server returns when a device registers: identifiers, endpoints, server
 * time and version, an owner flag and push details, exposed through plain getters and setters. The
 * response builder in RegistrationEntityBuilder fills an instance through these setters.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

public class DeviceRegistrationResponse {

    private String          apiEndpoint;
    private String          deviceId;
    /**
     * Primitive, so it is false when never set, unlike the boxed flags in the request.
     */
    private boolean         hasOwner;
    private String          profileStatus;
    /**
     * Null unless set; the builder from forPubNubServiceInfo produces a value for it.
     */
    private PushServiceInfo pushServiceInfo;
    /**
     * Primitive long that stays 0 when never set; this class does not fix its unit.
     */
    private long            serverTime;
    private String          serverVersion;
    private String          updateEndpoint;

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean getHasOwner() {
        return hasOwner;
    }

    public String getProfileStatus() {
        return profileStatus;
    }

    public PushServiceInfo getPushServiceInfo() {
        return pushServiceInfo;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public String getUpdateEndpoint() {
        return updateEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHasOwner(boolean hasOwner) {
        this.hasOwner = hasOwner;
    }

    public void setProfileStatus(String profileStatus) {
        this.profileStatus = profileStatus;
    }

    public void setPushServiceInfo(PushServiceInfo pushServiceInfo) {
        this.pushServiceInfo = pushServiceInfo;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setUpdateEndpoint(String updateEndpoint) {
        this.updateEndpoint = updateEndpoint;
    }
}
