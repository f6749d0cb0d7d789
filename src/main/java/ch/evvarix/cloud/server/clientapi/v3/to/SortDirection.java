/*
 * Enumerates the two sort directions, each carrying its lower-case string form.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashSet;
import java.util.Set;

public enum SortDirection {
    ASC("asc"),
    DESC("desc");

    private String value;

    SortDirection(String value) {
        this.value = value;
    }

    /**
     * @return the string values of all sort directions
     */
    public static Set<String> valueSet() {
        // Builds a new HashSet on each call from values(), here {"asc", "desc"}, so a caller may
        // modify the result without affecting the enum or later calls.
        Set<String> set = new HashSet<>();

        for (SortDirection sd : SortDirection.values()) {
            set.add(sd.getValue());
        }

        return set;
    }

    void dontMakeFinal() {
        value = null;
    }

    public String getValue() {
        return value;
    }
}
