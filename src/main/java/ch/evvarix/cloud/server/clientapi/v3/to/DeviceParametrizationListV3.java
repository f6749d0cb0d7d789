/*
 * Holds a list of DeviceParametrizationV3, taken either as a list reference or as varargs.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Arrays;
import java.util.List;

public class DeviceParametrizationListV3 {

    
    private List<DeviceParametrizationV3> parametrizations;
    
    DeviceParametrizationListV3() {
        super();
    }
    
    public DeviceParametrizationListV3( List<DeviceParametrizationV3> parametrizations) {
        super();
        this.parametrizations = parametrizations;
    }
    
    /**
     * Arrays.asList returns a fixed-size list backed by the array, so a later add or remove on it
     * throws UnsupportedOperationException. Calling with no arguments yields an empty list.
     */
    public DeviceParametrizationListV3(DeviceParametrizationV3... parametrizations) {
        this.parametrizations = Arrays.asList( parametrizations );
    }

    public List<DeviceParametrizationV3> getParametrizations() {
        return parametrizations;
    }
    
}
