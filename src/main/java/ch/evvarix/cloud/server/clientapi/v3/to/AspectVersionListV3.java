/*
 * Pairs an aspect id with a list of version strings. The constructor keeps the caller's list
 * reference, so later changes to that list show through the getter.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

public class AspectVersionListV3 {
    private String aspectId;
    private List<String> versions;
        
    
    AspectVersionListV3() {
    }
    
    public AspectVersionListV3(String aspectId, List<String> versions) {
        super();
        this.aspectId = aspectId;
        this.versions = versions;
    }

    public String getAspectId() {
        return aspectId;
    }

    public List<String> getVersions() {
        return versions;
    }
    
}
