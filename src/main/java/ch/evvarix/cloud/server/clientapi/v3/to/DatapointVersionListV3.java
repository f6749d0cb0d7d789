/*
 * Links a datapoint id to a SubProfileVersionListV3 given as definedBy; the public constructor
 * sets both, and the no-arg one leaves them null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

public class DatapointVersionListV3 {
    private String datapointId;
    private SubProfileVersionListV3 definedBy;
        
    
    DatapointVersionListV3() {
    }
    
    public DatapointVersionListV3(String datapointId,SubProfileVersionListV3 definedBy) {
        super();
        this.datapointId = datapointId;
        this.definedBy = definedBy;
    }

    public String getDatapointId() {
        return datapointId;
    }

    public SubProfileVersionListV3 getDefinedBy() {
        return definedBy;
    }
    
}
