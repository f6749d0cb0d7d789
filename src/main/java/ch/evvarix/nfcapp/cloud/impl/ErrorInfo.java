/*
 * Holds where a failed cloud call went (method, URL and a reference) plus the error descriptions
 * returned for it; toString shows the method and the URL.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.clientapi.v3.to.ErrorDescriptionV3;

import java.util.ArrayList;
import java.util.List;

@androidx.annotation.VisibleForTesting
public final class ErrorInfo {
    private String method;
    private String ref;
    private String url;
    /**
     * Final and returned as is by getErrors, so callers add to this list directly; it starts
     * empty.
     */
    private final List<ErrorDescriptionV3> errors = new ArrayList<>();

    private ErrorInfo() {
    };

    public void clearRef() {
        ref = null;
    }

    public List<ErrorDescriptionV3> getErrors() {
        return errors;
    }

    public String getMethod() {
        return method;
    }

    public String getRef() {
        return ref;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Missing parts print as placeholders: with method null and url "/users", toString gives
        // "<method> /users".
        String method = this.method != null ? this.method : "<method>";
        String url = this.url != null ? this.url : "<url>";

        return String.format("%s %s", method, url);
    }
}
