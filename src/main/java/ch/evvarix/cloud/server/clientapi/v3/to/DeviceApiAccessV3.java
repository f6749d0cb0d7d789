/*
 * Holds the result of a device API access grant: device id and serial, the API endpoint, and an
 * Authentication holding type, credentials and expiry. The public constructor always sets the type
 * to "Basic" and passes credentials and validUntil through unchanged. The no-arg constructor
 * leaves authentication null, and no setter exists to change any of it.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

public class DeviceApiAccessV3 {
    /**
     * Values are fixed after construction; there are no setters.
     */
    public static class Authentication {
        private String type;
        private String credentials;
        private Date validUntil;
        
        Authentication() {
            super();
        }
        
        public Authentication(String type, String credentials, Date validUntil) {
            super();
            this.type = type;
            this.credentials = credentials;
            // Keeps the Date by reference rather than copying it.
            this.validUntil = validUntil;
        }

        public String getCredentials() {
            return credentials;
        }

        public String getType() {
            return type;
        }

        public Date getValidUntil() {
            return validUntil;
        }
    }

    private String deviceId;
    private String deviceSerial;
    private String apiEndpoint;
    private Authentication authentication;

    DeviceApiAccessV3() {
        super();
    }

    public DeviceApiAccessV3(String deviceId, String deviceSerial, String apiEndpoint, String credentials, Date validUntil) {
        super();
        this.deviceId = deviceId;
        this.deviceSerial = deviceSerial;
        this.apiEndpoint = apiEndpoint;
        this.authentication = new Authentication("Basic", credentials, validUntil);
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }
    
    public Authentication getAuthentication() {
        return authentication;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

}
