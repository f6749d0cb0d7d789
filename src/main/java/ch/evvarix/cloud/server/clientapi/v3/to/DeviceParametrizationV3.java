/*
 * Pairs a parametrization id with a map of datapoint values of any type; both are stored as
 * passed, and there are no setters.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;

public class DeviceParametrizationV3 {
    
    private String id;
    private Map<String,Object> datapoints;
    
    DeviceParametrizationV3() {
        super();
    }
    public DeviceParametrizationV3(String id, Map<String, Object> datapoints) {
        super();
        this.id = id;
        this.datapoints = datapoints;
    }
    public Map<String, Object> getDatapoints() {
        return datapoints;
    }
    public String getId() {
        return id;
    }
    
}
