// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): a failed exchange with the gateway.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

public class BLECommunicationException extends IOException {
    public BLECommunicationException(String message) {
        super(message);
    }
}
