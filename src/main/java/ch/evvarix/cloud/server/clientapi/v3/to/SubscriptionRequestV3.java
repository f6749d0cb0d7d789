/*
 * Carries the device ids and datapoint ids for a subscription, plus a three-state flag for
 * development devices. It is filled either through setters or through the nested Builder, which
 * wraps a single request instance and hands that instance out from buildRequest.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class SubscriptionRequestV3 {
    /**
     * Both collections start empty rather than null; each setter replaces its collection outright
     * instead of adding to it.
     */
    private Collection<String> includedDevicesIds = new ArrayList<>();
    private Collection<String> includedDatapointIds = new ArrayList<>();
    /**
     * Null, the default, leaves the choice unstated, as distinct from an explicit true or false.
     */
    private Boolean includeDevelopmentDevices = null;

    public Boolean getIncludeDevelopmentDevices() {
        return includeDevelopmentDevices;
    }

    public Collection<String> getIncludedDatapointIds() {
        return includedDatapointIds;
    }

    public Collection<String> getIncludedDeviceIds() {
        return includedDevicesIds;
    }

    public void setIncludeDevelopmentDevices(Boolean includeDevelopmentDevices) {
        this.includeDevelopmentDevices = includeDevelopmentDevices;
    }

    public void setIncludedDatapointIds(Collection<String> includedDatapointIds) {
        this.includedDatapointIds = includedDatapointIds;
    }

    public void setIncludedDevicesIds(Collection<String> includedDevicesIds) {
        this.includedDevicesIds = includedDevicesIds;
    }

    public static class Builder {
        /**
         * buildRequest returns this same instance every time, so with-calls made after building
         * still change a request already handed out.
         */
        private final SubscriptionRequestV3 request = new SubscriptionRequestV3();

        public static Builder create() {
            return new Builder();
        }

        public SubscriptionRequestV3 buildRequest() {
            return request;
        }

        public Builder withIncludeDevelopmentDevices(Boolean includeDevelopmentDevices) {
            request.setIncludeDevelopmentDevices(includeDevelopmentDevices);
            return this;
        }

        public Builder withIncludedDatapointIds(String... datapointIds) {
            // Arrays.asList gives a fixed-size list backed by the varargs array, so adding to or
            // removing from the stored collection later throws UnsupportedOperationException;
            // calling with no arguments stores an empty list.
            request.setIncludedDatapointIds(Arrays.asList(datapointIds));
            return this;
        }

        public Builder withIncludedDeviceIds(String... deviceIds) {
            request.setIncludedDevicesIds(Arrays.asList(deviceIds));
            return this;
        }
    }
}
