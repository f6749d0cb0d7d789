/*
 * Describes a datapoint by id and definedBy value, with feature values kept in key order by a
 * TreeMap; datapoints sort by id.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.Map;
import java.util.TreeMap;

public class DatapointV3 implements Comparable<DatapointV3> {
    private String id;
    private String definedBy;
    private Map<String,String> featureValues = new TreeMap<>();

    @Override
    public int compareTo(DatapointV3 other) {
        return id.compareTo(other.id);
    }
    
    DatapointV3() {
        super();
    }
    public DatapointV3(String id, String definedBy) {
        super();
        this.id = id;
        this.definedBy = definedBy;
    }
    public void clearDefinedBy() {
        this.definedBy = null;
    }
    void dontMakeFinal() {
        this.featureValues = null;
    }
    public String getDefinedBy() {
        return definedBy;
    }
    public Map<String, String> getFeatureValues() {
        return featureValues;
    }

    public String getId() {
        return id;
    }
    
    public void setFeatureValues(Map<String, String> featureValues) {
        this.featureValues = featureValues;
    }

    public void setId(String id) {
        this.id = id;
    }

    
}
