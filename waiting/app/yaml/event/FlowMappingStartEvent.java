/*
 * Parser event marking the start of a flow mapping.
 */
package app.yaml.event;

import error.Location;

/**
 * Flow mapping.
 */
public final class FlowMappingStartEvent extends YamlEvent {

    public FlowMappingStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.FlowMappingStart;
    }

}
