/*
 * Parser event marking the start of a flow sequence.
 */
package app.yaml.event;

import error.Location;

/**
 * Flow sequence.
 */
public final class FlowSequenceStartEvent extends YamlEvent {

    public FlowSequenceStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.FlowSequenceStart;
    }
}
