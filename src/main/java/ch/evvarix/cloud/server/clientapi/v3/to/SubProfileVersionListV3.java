/*
 * Pairs a sub-profile id with a list of its version strings; the public constructor keeps the
 * given list reference, and the package-private one leaves both fields null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

public class SubProfileVersionListV3 {
    private String subprofileId;
    private List<String> versions;

    SubProfileVersionListV3() {
    }

    public SubProfileVersionListV3(String subprofileId, List<String> versions) {
        this.subprofileId = subprofileId;
        this.versions = versions;
    }

    public String getSubprofileId() {
        return subprofileId;
    }

    public List<String> getVersions() {
        return versions;
    }
}
