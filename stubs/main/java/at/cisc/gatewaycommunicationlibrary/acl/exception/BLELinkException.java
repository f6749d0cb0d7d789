// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the Bluetooth link can't be set up.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

public class BLELinkException extends RuntimeException {
    public BLELinkException(String message) {
        super(message);
    }
}
