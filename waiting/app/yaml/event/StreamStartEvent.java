/*
 * Parser event marking the start of the input stream.
 */
package app.yaml.event;

import error.Location;

/**
 * Stream start.
 */
public final class StreamStartEvent extends YamlEvent {

    public StreamStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.StreamStart;
    }

}
