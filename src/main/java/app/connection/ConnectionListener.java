/*
 * Callback contract for connection lifecycle changes; each callback receives the ConnectionHandle
 * affected.
 */
package app.connection;

public interface ConnectionListener {

    /**
     * Nested state values; no method shown here takes or returns them.
     */
    enum ConnectionState {
        NEW_CONNECTION_DETECTED,
        TRYING_TO_RECONNECT,
        DID_RECONNECT
    }

    void onConnectionOpened(ConnectionHandle connection);
    void onConnectionLost(ConnectionHandle connection);
    void onReconnected(ConnectionHandle connection);

}
