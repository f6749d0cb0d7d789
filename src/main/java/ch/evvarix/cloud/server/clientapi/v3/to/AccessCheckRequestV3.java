/*
 * Carries an nfcId and sic pair as a read-only request value; only the public constructor sets the
 * fields.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class AccessCheckRequestV3 {
    private String nfcId;
    private String sic;
    
    AccessCheckRequestV3() {
        super();
    }
    
    public AccessCheckRequestV3(String nfcId, String sic) {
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

}
