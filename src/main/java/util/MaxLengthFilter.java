package util;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.StandardCharsets;

/**
 * Limits a text field to a number of bytes in UTF-8 (the device stores strings as bytes).
 */
public class MaxLengthFilter implements InputFilter {

    private final int maxBytes;

    public MaxLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        final String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
        final int room = maxBytes - kept.getBytes(StandardCharsets.UTF_8).length;
        int taken = start;
        int bytes = 0;
        while (taken < end) {
            final int codePoint = Character.codePointAt(source, taken);
            final int count = Character.charCount(codePoint);
            final int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
            if (bytes + size > room) {
                break;
            }
            bytes += size;
            taken += count;
        }
        // null keeps the input as it is
        return taken == end ? null : source.subSequence(start, taken);
    }
}
