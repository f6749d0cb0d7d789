/*
 * Extends JobConfigurationV3 with a map of datapoint values keyed by datapoint id, filled through
 * the nested Builder's addValue.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceParametrizationJobV3 extends JobConfigurationV3 {
    
    /**
     * Pairs a value with the time it was updated; both are fixed at construction.
     */
    public static class DatapointValue {
        private Object value;
        private Date updatedAt;
        
        DatapointValue() {
            super();
        }

        public DatapointValue(Object value, Date updatedAt) {
            super();
            this.value = value;
            this.updatedAt = updatedAt;
        }

        public Date getUpdatedAt() {
            return updatedAt;
        }

        public Object getValue() {
            return value;
        }

    }

    /**
     * Starts as an empty HashMap, so addValue can put into it without a null check.
     */
    private Map<String, Object> datapoints = new HashMap<>();

    DeviceParametrizationJobV3() {
        super();
    }

    void dontMakeFinal() {
        this.datapoints = null;
    }

    public Map<String, Object> getDatapoints() {
        return datapoints;
    }

    public static class Builder extends JobConfigurationV3.Builder<DeviceParametrizationJobV3> {
        public Builder() {
            super(new DeviceParametrizationJobV3());
        }

        /**
         * A repeated id overwrites the earlier value, because HashMap.put replaces it: adding "t"
         * with 1 and then 2 leaves 2.
         */
        public DeviceParametrizationJobV3.Builder addValue(String id, Object value) {
            modify(v -> v.getDatapoints().put(id, value));
            return this;
        }
    }
}
