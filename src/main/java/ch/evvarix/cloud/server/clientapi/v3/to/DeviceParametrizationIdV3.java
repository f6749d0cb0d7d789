/*
 * Wraps a single parametrization id; the public no-arg constructor leaves it null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceParametrizationIdV3 {
    private String id;
    
    public DeviceParametrizationIdV3() {
    }
    
    public DeviceParametrizationIdV3(String id) {
        super();
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
