/*
 * Data holder for the body a device sends to register, with plain getters and setters over its
 * fields. Both string maps are created empty, so callers can add entries without a null check. The
 * getters return the live maps, so writing through them changes the request. The map setters
 * replace the maps outright and also accept null.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.HashMap;
import java.util.Map;

public class DeviceRegistrationRequest {

    /**
     * Free-form key/value details; the request builder in RegistrationEntityBuilder puts entries
     * into this map by key, so a repeated key overwrites the earlier value.
     */
    private Map<String, String> additionalRegistrationDetails;
    /**
     * Boxed, so it starts as null rather than false when never set.
     */
    private Boolean             cloudControlEnabled;
    private String              dataProfile;
    private String              developmentDeviceDetectionMode;
    private String              deviceApiVersion;
    private String              deviceInstanceName;
    /**
     * Marked deprecated, yet the accessors below and the request builder's setDeviceTime still
     * read and write it.
     */
    @Deprecated
    private Long                deviceTime;
    /**
     * Maps each software module name to its version; the builder's addSoftwareModuleVersion writes
     * here, keeping one entry per name.
     */
    private Map<String, String> softwareModuleVersions;
    private String              supportedPushService;
    private String              swUpdateMode;
    private Boolean             swUpdateSupported;

    /**
     * Creates both maps here, so getters never return null on a fresh request and the builder can
     * put into them directly.
     */
    public DeviceRegistrationRequest() {
        softwareModuleVersions      = new HashMap<>();
        additionalRegistrationDetails = new HashMap<>();
    }

    public Map<String, String> getAdditionalRegistrationDetails() {
        return additionalRegistrationDetails;
    }

    public Boolean getCloudControlEnabled() {
        return cloudControlEnabled;
    }

    public String getDataProfile() {
        return dataProfile;
    }

    public String getDevelopmentDeviceDetectionMode() {
        return developmentDeviceDetectionMode;
    }

    public String getDeviceApiVersion() {
        return deviceApiVersion;
    }

    public String getDeviceInstanceName() {
        return deviceInstanceName;
    }

    @Deprecated
    public Long getDeviceTime() {
        return deviceTime;
    }

    public Map<String, String> getSoftwareModuleVersions() {
        return softwareModuleVersions;
    }

    public String getSupportedPushService() {
        return supportedPushService;
    }

    public String getSwUpdateMode() {
        return swUpdateMode;
    }

    public Boolean getSwUpdateSupported() {
        return swUpdateSupported;
    }

    public void setAdditionalRegistrationDetails(Map<String, String> additionalRegistrationDetails) {
        this.additionalRegistrationDetails = additionalRegistrationDetails;
    }

    public void setCloudControlEnabled(Boolean cloudControlEnabled) {
        this.cloudControlEnabled = cloudControlEnabled;
    }

    public void setDataProfile(String dataProfile) {
        this.dataProfile = dataProfile;
    }

    public void setDevelopmentDeviceDetectionMode(String developmentDeviceDetectionMode) {
        this.developmentDeviceDetectionMode = developmentDeviceDetectionMode;
    }

    public void setDeviceApiVersion(String deviceApiVersion) {
        this.deviceApiVersion = deviceApiVersion;
    }

    public void setDeviceInstanceName(String deviceInstanceName) {
        this.deviceInstanceName = deviceInstanceName;
    }

    @Deprecated
    public void setDeviceTime(Long deviceTime) {
        this.deviceTime = deviceTime;
    }

    public void setSoftwareModuleVersions(Map<String, String> softwareModuleVersions) {
        this.softwareModuleVersions = softwareModuleVersions;
    }

    public void setSupportedPushService(String supportedPushService) {
        this.supportedPushService = supportedPushService;
    }

    public void setSwUpdateMode(String swUpdateMode) {
        this.swUpdateMode = swUpdateMode;
    }

    public void setSwUpdateSupported(Boolean swUpdateSupported) {
        this.swUpdateSupported = swUpdateSupported;
    }

}
