/*
 * Pairs a user's details (UserV3) with the time they were exported; the public constructor sets
 * both and they are only read afterwards, while the package-private constructor leaves both null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Date;

public class PersonalDataExport {

    private UserV3 userDetails;
    private Date exportedAt;

    PersonalDataExport() {
    }

    public PersonalDataExport(UserV3 userDetails, Date exportedAt) {
        this.userDetails = userDetails;
        this.exportedAt = exportedAt;
    }

    public Date getExportedAt() {
        return exportedAt;
    }

    public UserV3 getUserDetails() {
        return userDetails;
    }
}
