// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the gateway (converter) refused a request.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

public class ConverterException extends Exception {
    public ConverterException(String message) {
        super(message);
    }
}
