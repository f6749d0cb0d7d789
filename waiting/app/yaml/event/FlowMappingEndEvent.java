/*
 * Parser event marking the end of a flow mapping.
 */
package app.yaml.event;

import error.Location;

/**
 * Flow mapping end.
 */
public final class FlowMappingEndEvent extends YamlEvent {

    public FlowMappingEndEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.FlowMappingEnd;
    }
}
