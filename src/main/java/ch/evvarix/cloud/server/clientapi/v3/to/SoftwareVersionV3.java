/*
 * Mutable bean describing one software version by id, name, device type and a string-to-string map
 * of modules. Every field starts null, including the modules map, so code reading getModules has
 * to handle null until setModules is called.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;

public class SoftwareVersionV3 {
    private String deviceType;
    private String id;
    private Map<String, String> modules;
    private String name;

    public String getDeviceType() {
        return deviceType;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getModules() {
        return modules;
    }

    public String getName() {
        return name;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModules(Map<String, String> modules) {
        this.modules = modules;
    }

    public void setName(String name) {
        this.name = name;
    }
}
