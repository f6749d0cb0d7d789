/*
 * Models a request for device API access, made of a broker id, an Api name and version, and a
 * Device description. The three shorter Device constructors all delegate to the full one, passing
 * an empty software-module map and a null data profile. The nested Builder starts from a request
 * with a null broker id and an empty Api and Device. Each setter then swaps in a freshly built Api
 * or Device through the base builder's modify.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import ch.evvarix.cloud.server.deviceapi.base.client.util.AbstractBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceApiAccessRequestV3 {
    public static class Api {
        private String name;
        private String version;
        
        Api() {
            super();
        }
        
        public Api(String name, String version) {
            super();
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
    
    public static class Device {
        private String nfcId;
        private String sic;
        private String serialNumber;
        private Date connectionTime;
        private String dataProfile;
        
        /**
         * Empty by default, but the full constructor overwrites it with whatever map is passed,
         * including null.
         */
        private Map<String, String> softwareModuleVersions = new HashMap<>();
        
        Device() {
            super();
        }
        
        public Device(String nfcId, String sic) {
            // Delegates with a null serial number and connection time.
            this(nfcId, sic, null, null, new HashMap<>(), null);
        }
        
        public Device(String nfcId, String sic, String serialNumber) {
            this(nfcId, sic, serialNumber, null, new HashMap<>(), null);
        }
        
        /**
         * A connection time given here still leaves dataProfile null.
         */
        public Device(String nfcId, String sic, String serialNumber, Date connectionTime) {
            this(nfcId, sic, serialNumber, connectionTime, new HashMap<>(), null);
        }

        /**
         * Keeps the map reference passed rather than a copy, so a caller that goes on changing
         * that map changes this device.
         */
        public Device(String nfcId, String sic, String serialNumber, Date connectionTime, Map<String, String> softwareModuleVersions, String dataProfile) {
            super();
            this.nfcId = nfcId;
            this.sic = sic;
            this.serialNumber = serialNumber;
            this.connectionTime = connectionTime;
            this.softwareModuleVersions = softwareModuleVersions;
            this.dataProfile = dataProfile;
        }

        public Date getConnectionTime() {
            return connectionTime;
        }
        
        public String getDataProfile() {
            return dataProfile;
        }
        
        public String getNfcId() {
            return nfcId;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public String getSic() {
            return sic;
        }

        public Map<String, String> getSoftwareModuleVersions() {
            return softwareModuleVersions;
        }

    }

    private String brokerId;
    
    private Api api;
    
    private Device device;

    DeviceApiAccessRequestV3() {
        super();
    }

    /**
     * Stores the parts as given; none is checked for null.
     */
    public DeviceApiAccessRequestV3(String brokerId, Api api, Device device) {
        super();
        this.brokerId = brokerId;
        this.api = api;
        this.device = device;
    }

    public Api getApi() {
        return api;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public Device getDevice() {
        return device;
    }
    
    public static class Builder extends AbstractBuilder<DeviceApiAccessRequestV3> {
        public Builder() {
            // The starting value has a null broker id and an Api and a Device whose fields are all
            // null.
            super(new DeviceApiAccessRequestV3(null, new Api(), new Device()));
        }
        
        public Builder setApi(String name, String version) {
            modify(v -> v.api = new Api(name, version));
            return this;
        }
        
        public Builder setBrokerId(String brokerId) {
            modify(v -> v.brokerId = brokerId);
            return this;
        }
        
        /**
         * Each setDevice overload replaces the whole Device. A later short call therefore drops
         * the serial number, time, modules and profile that an earlier call set.
         */
        public Builder setDevice(String nfcId, String sic) {
            modify(v -> v.device = new Device(nfcId, sic));
            return this;
        }
        
        public Builder setDevice(String nfcId, String sic, String serialNumber) {
            modify(v -> v.device = new Device(nfcId, sic, serialNumber));
            return this;
        }
        
        public Builder setDevice(String nfcId, String sic, String serialNumber, Date connectionTime, Map<String, String> softwareModuleVersions, String dataProfile) {
            modify(v -> v.device = new Device(nfcId, sic, serialNumber, connectionTime, softwareModuleVersions, dataProfile));
            return this;
        }
        
        /**
         * Fixes the API name to "device-api", so setDeviceApiVersion("3") equals
         * setApi("device-api", "3").
         */
        public Builder setDeviceApiVersion(String version) {
            return setApi("device-api", version);
        }
    }
}
