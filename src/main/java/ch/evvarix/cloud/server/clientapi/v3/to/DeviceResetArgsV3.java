/*
 * Mutable arguments for a device reset, holding an nfcId and sic set through the constructor or
 * the setters; it is the payload of DeviceResetOperationV3.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DeviceResetArgsV3 {
    private String nfcId;
    private String sic;
    
    public DeviceResetArgsV3() {
        super();
    }
    
    public DeviceResetArgsV3(String nfcId, String sic) {
        super();
        this.nfcId = nfcId;
        this.sic = sic;
    }

    public String getNfcId() {
        return nfcId;
    }

    public String getSic() {
        return sic;
    }


    
    public void setNfcId(String nfcId) {
        this.nfcId = nfcId;
    }

    public void setSic(String sic) {
        this.sic = sic;
    }
}
