/*
 * Holds a device's datapoint snapshot: a timestamp plus a map from datapoint key to a
 * DatapointValue wrapper. The Builder starts from the current time and an empty HashMap, then
 * addValue and setTimestamp change that instance through the inherited modify step. equals and
 * hashCode both cover the timestamp and the whole map, so two states match only when every key
 * maps to an equal wrapped value at the same time.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DeviceStateV3 {

    private Date timestamp;
    private Map<String, DatapointValue> datapoints;
    
    /**
     * Leaves timestamp and datapoints null, so getDatapoints then returns null rather than an
     * empty map.
     */
    DeviceStateV3() {
    }
    
    /**
     * Stores the given map itself as the field, so later changes to that map show through
     * getDatapoints.
     */
    public DeviceStateV3(Date timestamp, Map<String, DatapointValue> datapoints) {
        this.timestamp = timestamp;
        this.datapoints = datapoints;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means a subclass instance never equals a DeviceStateV3, even
        // with the same fields.
        if (o == null || getClass() != o.getClass())
            return false;

        final DeviceStateV3 other = (DeviceStateV3)o;
        return Objects.equals(this.timestamp, other.timestamp) &&
               Objects.equals(this.datapoints, other.datapoints);
    }

    /**
     * Returns the device's reported datapoints.
     */
    public Map<String, DatapointValue> getDatapoints() {
        return datapoints;
    }       

    /**
     * Returns the timestamp at which the corresponding values originate.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, datapoints);
    }

    @Override
    public String toString() {
        return "DeviceStateV3{" + "timestamp=" + timestamp + ", datapoints=" + datapoints + '}';
    }
    
    public static class Builder extends AbstractBuilder<DeviceStateV3> {
        public Builder() {
            // The default timestamp is the moment the Builder is created, not when the state is
            // finished; call setTimestamp to override it.
            super(new DeviceStateV3(new Date(), new HashMap<>()));
        }
        
        /**
         * Each value is wrapped in a new DatapointValue; adding the same key twice keeps only the
         * last value, since HashMap.put replaces the entry.
         */
        public Builder addValue(String key, Object val) {
            modify(v -> {
                DatapointValue value = v.datapoints.put(key, new DatapointValue(val));
            });
            
            return this;
        }
        
        /**
         * Date.from throws NullPointerException for a null instant and IllegalArgumentException
         * for one outside the range a Date can hold.
         */
        public Builder setTimestamp(Instant instant) {
            modify(v -> {
                v.timestamp = Date.from(instant);
            });
            
            return this;
        }
    }
    
    /**
     * Wraps one datapoint reading of any type; equality delegates to the wrapped object's equals,
     * so an Integer 1 and a Long 1 are not equal.
     */
    public static class DatapointValue {

        private Object value;
        
        DatapointValue() {
        }
        
        public DatapointValue(Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final DatapointValue other = (DatapointValue)o;
            return Objects.equals(this.value, other.value);
        }

        public Object getValue() {
            return value;
        }
                    
        @Override
        public int hashCode() {
            return Objects.hash(value);
        }

        @Override
        public String toString() {
            return "DatapointValue{" + "value=" + value + '}';
        }
        
    }
    
}
