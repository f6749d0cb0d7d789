/*
 * Describes a data profile by id, version, name and state, and holds sorted sets of its aspects,
 * collapsed subprofiles, datapoints, subprofile refs and aggregated aspect strings. Each set sorts
 * by its elements' own compareTo, so entries with an equal ref or id collapse into one. Two
 * methods null out groups of these collections, and after either call the matching getters return
 * null.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class DataProfileV3 implements Comparable<DataProfileV3> {
    
    private String id;
    private String version;
    /**
     * Built the same way as in AspectV3: id "p1" and version "3" give "p1/3", and a null id yields
     * "null/3".
     */
    private String ref;
    private String name;
    private String state;
    private Map<String,String> properties = new HashMap<>();
    private SortedSet<AspectV3> aspects = new TreeSet<>();
    /**
     * The TreeSet needs SubProfileV3.Collapsed elements to be comparable with each other, or
     * adding one throws ClassCastException.
     */
    private SortedSet<SubProfileV3.Collapsed> subprofiles = new TreeSet<>();
    private SortedSet<DatapointV3> datapoints = new TreeSet<>();
    private SortedSet<String> subprofileRefs = new TreeSet<>();
    private SortedSet<String> aggregatedSupportedAspects = new TreeSet<>();

    @Override
    public int compareTo(DataProfileV3 v) {
        return ref.compareTo(v.ref);
    }
    
    DataProfileV3() {
        super();
    }
    public DataProfileV3(String id, String version, String name, String state) {
        super();
        this.id = id;
        this.version = version;
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
        this.state = state;
    }
    
    void dontMakeFinal() {
        properties = null;
        aspects = null;
        subprofiles = null;
        datapoints = null;
        subprofileRefs = null;
        aggregatedSupportedAspects = null;
    }

    public SortedSet<String> getAggregatedSupportedAspects() {
        return aggregatedSupportedAspects;
    }

    public SortedSet<AspectV3> getAspects() {
        return aspects;
    }

    public SortedSet<DatapointV3> getDatapoints() {
        return datapoints;
    }

    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public Map<String, String> getProperties() {
        return properties;
    }
    public String getRef() {
        return ref;
    }
    public String getState() {
        return state;
    }
    public SortedSet<String> getSubprofileRefs() {
        return subprofileRefs;
    }
    public SortedSet<SubProfileV3.Collapsed> getSubprofiles() {
        return subprofiles;
    }
    public String getVersion() {
        return version;
    }

    /**
     * Drops aspects, subprofiles and datapoints but keeps the refs and properties; nothing
     * restores them on this instance.
     */
    public void makeUnexpanded() {
        this.aspects = null;
        this.subprofiles = null;
        this.datapoints = null;
    }


    /**
     * Also clears properties and aggregatedSupportedAspects, not only subprofileRefs.
     */
    public void removeSubprofileRefs() {
        this.properties = null;
        this.subprofileRefs = null;
        this.aggregatedSupportedAspects = null;
    }
    
}
