/*
 * Parser event marking the end of a flow sequence.
 */
package app.yaml.event;

import error.Location;

/**
 * Flow sequence end.
 */
public final class FlowSequenceEndEvent extends YamlEvent {

    public FlowSequenceEndEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.FlowSequenceEnd;
    }
}
