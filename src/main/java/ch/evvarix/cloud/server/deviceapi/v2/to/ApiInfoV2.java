/*
 * Holds the API version string and server time returned by getApiInfo; the package-private
 * no-argument constructor leaves version null and time zero.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class ApiInfoV2 {
    public long getServerTime() {
        return serverTime;
    }

    public String getVersion() {
        return version;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    ApiInfoV2() {
    }

    public ApiInfoV2(String version, long timestamp) {
        this.version = version;
        this.serverTime = timestamp;
    }

    private String version;
    private long serverTime;
}
