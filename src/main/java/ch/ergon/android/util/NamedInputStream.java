/*
 * Buffered input stream whose toString returns a name given by the caller; reading behaves exactly
 * as in BufferedInputStream.
 */
package ch.ergon.android.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class NamedInputStream extends BufferedInputStream {

    private final String name;

    public NamedInputStream(InputStream in, String name) {
        super(in);
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
