/*
 * Parser event for a node anchor. The anchor name is stored as given, with no null check.
 */
package app.yaml.event;

import error.Location;

/**
 * Node Anchor.
 */
public final class AnchorEvent extends YamlEvent {

    private final String anchor;

    public AnchorEvent(String anchor, Location startMark, Location endMark) {
        super(startMark, endMark);
        this.anchor = anchor;
    }

    @Override
    public Kind getKind() {
        return Kind.Anchor;
    }

    public String getAnchor() {
        return anchor;
    }

}
