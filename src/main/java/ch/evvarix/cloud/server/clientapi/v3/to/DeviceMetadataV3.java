/*
 * Wraps a map from datapoint key to a value of any type; the constructor keeps the given map
 * reference, which may be null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;

public class DeviceMetadataV3 {
    private Map<String,Object> datapoints; 
        
    
    DeviceMetadataV3() {
    }
    
    public DeviceMetadataV3( Map<String,Object> datapoints) {
        super();
        this.datapoints = datapoints;
    }

    public Map<String, Object> getDatapoints() {
        return datapoints;
    }
    
}
