/*
 * Body of postClaimingClearanceRequest, carrying only how many minutes the clearance should stay
 * valid.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class ClaimingClearanceRequestV2 {
    public int getValidForMinutes() {
        return validForMinutes;
    }

    public void setValidForMinutes(int validForMinutes) {
        this.validForMinutes = validForMinutes;
    }

    private int validForMinutes;
}
