/*
 * A download link together with the date it is valid until; both are set and read through plain
 * accessors and are null until set.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

public class DownloadOfferV3 {

    private String downloadUrl;
    private Date validUntil;
    
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }
    
}
