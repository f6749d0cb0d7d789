/*
 * Request naming the receiver of a transfer and whether data goes with it, fixed by the public
 * constructor; the package-private constructor leaves receiver null and withData false.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class TransferRequestV3 {
    private String receiver;
    private boolean withData;

    TransferRequestV3() {
    }

    public TransferRequestV3(String receiver, boolean withData) {
        this.receiver = receiver;
        this.withData = withData;
    }

    public String getReceiver() {
        return receiver;
    }

    public boolean isWithData() {
        return withData;
    }
}
