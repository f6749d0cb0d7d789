/*
 * Wraps an NfcDeviceSession, which it stores but never exposes.
 */
package app.connection;

public class ConnectionHandle {
    private final NfcDeviceSession connection;

    public ConnectionHandle(NfcDeviceSession connection) {
        this.connection = connection;
    }

}
