/*
 * Body a device posts when asking for updates: its instance name plus a map from software module
 * name to version. The map is created empty, so entries can be added without a null check, though
 * the setter may replace it, including with null.
 */
package ch.evvarix.cloud.server.deviceapi.base.to;

import java.util.HashMap;
import java.util.Map;

public class UpdateInquiry {

    private String deviceInstanceName;
    private Map<String, String> softwareModuleVersions = new HashMap<>();

    public String getDeviceInstanceName() {
        return deviceInstanceName;
    }

    public Map<String, String> getSoftwareModuleVersions() {
        return softwareModuleVersions;
    }

    public void setDeviceInstanceName(String deviceInstanceName) {
        this.deviceInstanceName = deviceInstanceName;
    }

    public void setSoftwareModuleVersions(Map<String, String> softwareModuleVersions) {
        this.softwareModuleVersions = softwareModuleVersions;
    }

}
