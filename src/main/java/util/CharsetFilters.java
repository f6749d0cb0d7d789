/*
 * Builds input filters that drop the characters a charset can't encode from newly typed or pasted
 * text, keeping the rest in order.
 */
package util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Input filters that keep only the characters a charset can encode.
 */
public final class CharsetFilters {

    private CharsetFilters() {
    }

    public static InputFilter forCharset(final Charset charset) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A fresh encoder per call keeps no encoder state from one filter call to the
                // next.
                final CharsetEncoder encoder = charset.newEncoder();
                final StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                // Only the range start..end is the new input. With US-ASCII, for example, typing
                // "aéb" returns "ab".
                for (int i = start; i < end; i++) {
                    final char c = source.charAt(i);
                    if (encoder.canEncode(c)) {
                        kept.append(c);
                    } else {
                        dropped = true;
                    }
                }
                // null keeps the input as it is
                return dropped ? kept : null;
            }
        };
    }
}
