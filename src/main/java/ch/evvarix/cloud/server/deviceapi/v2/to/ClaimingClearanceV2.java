/*
 * Response of postClaimingClearanceRequest, pairing the issued clearance code with its validity
 * period in minutes.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class ClaimingClearanceV2 {
    public String getCode() {
        return code;
    }

    public int getValidForMinutes() {
        return validForMinutes;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setValidForMinutes(int validForMinutes) {
        this.validForMinutes = validForMinutes;
    }

    private String code;
    private int validForMinutes;
}
