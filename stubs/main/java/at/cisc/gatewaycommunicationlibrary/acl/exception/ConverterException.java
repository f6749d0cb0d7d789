// Stand-in for the BLE gateway library (at.cisc.gatewaycommunicationlibrary, not served by any registry): the gateway (converter) refused a request.
package at.cisc.gatewaycommunicationlibrary.acl.exception;

import java.io.IOException;

/** An IOException: the connection settings catch a failed rename as one. */
public class ConverterException extends IOException {
    public ConverterException(String message) {
        super(message);
    }
}
