/*
 * Describes one versioned sub-profile in two shapes sharing one base: Collapsed lists aspects and
 * datapoints as strings, Expanded as AspectV3 and DatapointV3 objects. The base holds identity,
 * name, state and a properties map, and derives a ref from id and version at construction.
 * Instances sort by that ref. The subclasses only add typed getters for the two protected lists,
 * which start empty and are filled through the lists those getters return.
 */
package ch.evvarix.cloud.server.clientapi.v3.to;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SubProfileV3<A, D> implements Comparable<SubProfileV3<A, D>> {
    private String id;
    private String version;
    private String ref;
    private String name;
    private String state;
    private Map<String, String> properties = new HashMap<>();

    /**
     * Protected so each subclass can expose the list with its own element type; the base class has
     * no getter for it.
     */
    protected List<A> supportedAspects = new ArrayList<>();
    protected List<D> datapoints = new ArrayList<>();

    SubProfileV3() {
    }

    @Override
    public int compareTo(SubProfileV3<A, D> other) {
        // Compares refs as strings, so ordering is lexicographic and "a/10" sorts before "a/9"; a
        // null ref on either side, as left by the no-arg constructor, throws NullPointerException.
        return ref.compareTo(other.ref);
    }

    protected SubProfileV3(String id, String version, String name, String state) {
        this.id = id;
        this.version = version;
        // For example, id "temp" and version "1.0" give ref "temp/1.0"; a null id or version
        // becomes the text "null" in the ref.
        this.ref = String.format("%s/%s", id, version);
        this.name = name;
        this.state = state;
    }

    /**
     * This is a dummy method!
     */
    void dontMakeFinal() {
        properties = null;
        supportedAspects = null;
        datapoints = null;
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

    public String getVersion() {
        return version;
    }

    public static class Collapsed extends SubProfileV3<String, String> {
        Collapsed() {
        }

        public Collapsed(String id, String version, String name, String state) {
            super(id, version, name, state);
        }

        public List<String> getDatapoints() {
            return datapoints;
        }

        public List<String> getSupportedAspects() {
            return supportedAspects;
        }
    }

    public static class Expanded extends SubProfileV3<AspectV3, DatapointV3> {
        Expanded() {
        }

        public Expanded(String id, String version, String name, String state) {
            super(id, version, name, state);
        }

        public List<DatapointV3> getDatapoints() {
            return datapoints;
        }

        public List<AspectV3> getSupportedAspects() {
            return supportedAspects;
        }
    }
}
