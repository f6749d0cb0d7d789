/*
 * Checked exception carrying only a message, with no cause.
 */
package app.mp;

public class NfcException extends Exception {
    public NfcException(String message) {
        super(message);
    }
}
