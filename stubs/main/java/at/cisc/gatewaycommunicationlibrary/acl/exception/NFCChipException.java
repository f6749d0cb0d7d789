// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the gateway's NFC chip reported an error code.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

public class NFCChipException extends IOException {
    private final int errorCode;

    public NFCChipException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
