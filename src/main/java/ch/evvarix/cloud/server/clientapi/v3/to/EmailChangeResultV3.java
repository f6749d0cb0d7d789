/*
 * Result of an email change request: either confirmed with no expiry, or pending with an expiry
 * date converted from an Instant.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.time.Instant;
import java.util.Date;

public class EmailChangeResultV3 {

    private boolean confirmed;
    private Date expiry;

    /**
     * Leaves confirmed false and expiry null.
     */
    public EmailChangeResultV3() {
    }

    private EmailChangeResultV3(boolean confirmed, Date expiry) {
        this.confirmed = confirmed;
        this.expiry = expiry;
    }

    /**
     * Date.from throws NullPointerException for a null instant, so a pending result built here
     * always carries an expiry.
     */
    public static EmailChangeResultV3 emailConfirmatonPending(Instant instant) {
        return new EmailChangeResultV3(false, Date.from(instant));
    }

    public static EmailChangeResultV3 emailConfirmed() {
        return new EmailChangeResultV3(true, null);
    }

    public Date getExpiry() {
        return expiry;
    }

    public boolean isConfirmed() {
        return confirmed;
    }
    
}
