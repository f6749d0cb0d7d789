package helpers;

/**
 * Shortens text to a maximum number of characters.
 */
public final class StringTruncator {

    private StringTruncator() {
    }

    /**
     * Returns the text unchanged when it fits, otherwise its first maxLength characters.
     */
    public static String truncate(String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }
}
