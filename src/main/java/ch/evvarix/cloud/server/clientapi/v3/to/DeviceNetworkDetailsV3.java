/*
 * Describes a device network by name, display name, type and timestamp, along with a list of
 * member devices. The list starts empty and has no setter, so members are added by calling
 * getDevices and adding to the live list it returns. Each NetworkDevice extends
 * DisplayableResourceRefV3 with an address, a serial number and a property map.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DeviceNetworkDetailsV3 {
    public static class NetworkDevice extends DisplayableResourceRefV3 {
        private String address;

        private String serialNumber;
        
        /**
         * Null unless the four-argument constructor supplied a map.
         */
        private Map<String,String> properties;

        protected NetworkDevice() {
            super();
        }
        
        /**
         * Leaves properties null and builds the superclass part with its no-arg constructor.
         */
        public NetworkDevice(String address, String serialNumber) {
            super();
            this.address = address;
            this.serialNumber = serialNumber;
        }

        /**
         * Hands other to the superclass constructor, then stores the map reference as given.
         */
        public NetworkDevice(String address, String serialNumber, DisplayableResourceRefV3 other, Map<String,String> properties) {
            super(other);
            this.address = address;
            this.serialNumber = serialNumber;
            this.properties = properties;
        }

        public String getAddress() {
            return address;
        }
        
        public Map<String, String> getProperties() {
            return properties;
        }

        public String getSerialNumber() {
            return serialNumber;
        }
    }

    private String displayName;
    private String name;
    private Date timestamp;
    private String type;

    private List<NetworkDevice> devices = new ArrayList<>();

    void dontMakeFinal() {
        this.devices = null;
    }

    public List<NetworkDevice> getDevices() {
        return devices;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getName() {
        return name;
    }

    public Date getTimestamp() {
        return timestamp;
    }
    public String getType() {
        return type;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

}
