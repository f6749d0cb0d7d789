/*
 * Mutable holder for two optional filter criteria, a device type and a search string; either can
 * stay null until its setter is called.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class SoftwareVersionFilterV3 {
    private String deviceType;
    private String search;

    public String getDeviceType() {
        return deviceType;
    }

    public String getSearch() {
        return search;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
