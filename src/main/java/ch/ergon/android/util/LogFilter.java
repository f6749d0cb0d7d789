/*
 * Three log filter categories, each carrying a fixed label string returned by getLabel.
 */
package ch.ergon.android.util;

public enum LogFilter {

    DEBUG("_Debug_"),
    ERROR("_All_Errors_"),
    PROFILE_ERROR("_Profile_Errors_");

    private final String label;

    LogFilter(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
