package ch.evvarix.nfcapp.cloud.impl;

/**
 * A stored cloud configuration, found by its id.
 */
public class CloudConfig {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
