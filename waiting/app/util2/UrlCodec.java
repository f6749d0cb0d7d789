/*
 * Static helpers that turn UTF-8 bytes into a String and escape text for URIs, each through one
 * shared instance.
 */
package app.util2;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public abstract class UrlCodec {
    /**
     * REPORT makes malformed bytes throw CharacterCodingException instead of being replaced.
     */
    private static final CharsetDecoder UTF8_DECODER = StandardCharsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT);

    // Characters left unescaped in URIs
    private static final escape.Escaper URI_ESCAPER =
            new escape.PercentEscaper("-_.!~*'()@:$&,;=[]/", false);

    public static String decodeUtf8(ByteBuffer bb) throws CharacterCodingException
    {
        // A CharsetDecoder holds state and is not thread-safe, so calls lock on it.
        synchronized (UTF8_DECODER) {
            return UTF8_DECODER.decode(bb).toString();
        }
    }

    public static String escapeUri(String s) {
        return URI_ESCAPER.escape(s);
    }
}
