/*
 * Reports the outcome of creating a user: the new id, whether the account is already activated,
 * when a pending activation expires, and a redirect URL. Instances come from the userCreated
 * factory or from the public no-arg constructor, which leaves every field at its default.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.time.Instant;
import java.util.Date;

public class UserCreateResultV3 {
    /**
     * Results to be returned as result of a successful user creation
     */
    private String userId;
    private boolean activated;
    private Date expiry;
    private String redirectUrl;

    public UserCreateResultV3() {
    }

    private UserCreateResultV3(String userId, boolean activated, Date expiry, String redirectUrl) {
        this.userId = userId;
        this.activated = activated;
        this.expiry = expiry;
        this.redirectUrl = redirectUrl;
    }

    public static UserCreateResultV3 userCreated(String userId, Instant expiry, String redirectUrl) {
        // Activation is derived from the expiry: null means activated with no expiry date, while
        // any expiry, such as an Instant one day ahead, gives activated false and that instant
        // converted to a Date.
        boolean activated = expiry == null;

        return new UserCreateResultV3(userId, activated, activated ? null : Date.from(expiry), redirectUrl);
    }

    public Date getExpiry() {
        return expiry;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isActivated() {
        return activated;
    }
}
