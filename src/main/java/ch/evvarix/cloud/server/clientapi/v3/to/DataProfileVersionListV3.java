/*
 * Pairs a data profile id with a list of version strings. The constructor keeps the caller's list
 * reference, so changes to it stay visible through getVersions.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.List;

public class DataProfileVersionListV3 {
    private String dataprofileId;
    private List<String> versions;
        
    
    DataProfileVersionListV3() {
    }
    
    public DataProfileVersionListV3( String dataprofileId, List<String> versions) {
        super();
        this.dataprofileId = dataprofileId;
        this.versions = versions;
    }

    public String getDataprofileId() {
        return dataprofileId;
    }

    public List<String> getVersions() {
        return versions;
    }
    
}
