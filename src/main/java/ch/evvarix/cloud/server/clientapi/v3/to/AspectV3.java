/*
 * Describes an aspect by id, version and name, plus a feature list and a string property map, and
 * orders aspects by a derived ref. The constructor builds the ref once and never recomputes it, so
 * it stays tied to the id and version given there.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AspectV3 implements Comparable<AspectV3> {

    /**
     * Name and optional flag for one feature; both are fixed after construction.
     */
    public static class Feature {
        private String name;
        private boolean optional;
        
        Feature() {
            super();
        }

        public Feature(String name, boolean optional) {
            super();
            this.name = name;
            this.optional = optional;
        }

        public String getName() {
            return name;
        }
        
        public boolean isOptional() {
            return optional;
        }
    }
    
    private String id;
    private String version;
    /**
     * The id and version joined with a slash: id "temp" and version "2" give "temp/2".
     */
    private String ref;
    private String name;
    private List<Feature> features = new ArrayList<>();
    private Map<String,String> properties = new HashMap<>();
    
    @Override
    public int compareTo(AspectV3 other) {
        return ref.compareTo(other.ref);
    }
    
    AspectV3() {
        super();
    }
    public AspectV3(String id, String version, String name) {
        super();
        this.id = id;
        this.version = version;
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
    }
    void dontMakeFinal() {
        this.properties = null;
        this.features = null;
    }
    public List<Feature> getFeatures() {
        return features;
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

    public String getVersion() {
        return version;
    }
}
