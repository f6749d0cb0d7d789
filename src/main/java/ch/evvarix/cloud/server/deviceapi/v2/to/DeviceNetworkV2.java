/*
 * A mutable bean with a no-argument constructor and getter and setter pairs for the network's
 * name, type and display name. NetworkDevice holds an address and a serial number the same way.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

import java.util.ArrayList;
import java.util.List;

/**
 * The network of devices a device reports: its name, type and display name, and the devices in
 * it.
 */
public class DeviceNetworkV2 {

    /**
     * Being a static nested class, a NetworkDevice can be created without a DeviceNetworkV2
     * instance.
     */
    public static class NetworkDevice {
        private String address;

        private String serialNumber;

        public NetworkDevice() {
            super();
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }

    private String displayName;
    private String name;
    private String type;

    /**
     * The list starts empty and has no setter, so it is changed through the list getDevices
     * returns.
     */
    private List<NetworkDevice> devices = new ArrayList<>();

    public DeviceNetworkV2() {
        super();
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

    public String getType() {
        return type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
