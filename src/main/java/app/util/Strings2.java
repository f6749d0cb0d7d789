/*
 * Static string check that is true only for a non-null, non-empty value; a single space yields
 * true.
 */
package app.util;

public class Strings2 {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.equals("") && str.length() > 0;
    }

}
