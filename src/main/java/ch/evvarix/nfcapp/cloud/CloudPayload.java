/*
 * Wraps any object as a request payload; getPayload casts it unchecked to the caller's type, so a
 * wrong type fails at the caller's assignment.
 */
package ch.evvarix.nfcapp.cloud;

public class CloudPayload {

    private final Object payload;

    public CloudPayload(Object obj) {
        this.payload = obj;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPayload() {
        return (T) payload;
    }

    @Override
    public String toString() {
        return "{payload=" + payload + "}";
    }
}
