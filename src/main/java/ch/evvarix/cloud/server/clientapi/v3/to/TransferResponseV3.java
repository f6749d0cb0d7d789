/*
 * Reply carrying a transfer id and its state as strings, set only through the public constructor;
 * the package-private one leaves both fields null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class TransferResponseV3 {
    private String transferId;
    private String state;

    TransferResponseV3() {
    }

    public TransferResponseV3(String transferId, String state) {
        this.transferId = transferId;
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getTransferId() {
        return transferId;
    }
}
