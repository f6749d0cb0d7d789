/*
 * IOException subtype that UnsupportedTagChannel throws for each read, write and request.
 */
package app.mp;

import java.io.IOException;

public class UnsupportedTagException extends IOException {
    public UnsupportedTagException(String message) {
        super(message);
    }
}
