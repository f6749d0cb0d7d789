/*
 * Body of postDeviceTransfer, naming the target owner the device should move to.
 */
package ch.evvarix.cloud.server.deviceapi.v2.to;

public class TransferRequestV2 {
    public String getTargetOwner() {
        return targetOwner;
    }

    public void setTargetOwner(String targetOwner) {
        this.targetOwner = targetOwner;
    }

    private String targetOwner;
}
