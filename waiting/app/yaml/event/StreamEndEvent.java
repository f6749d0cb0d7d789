/*
 * Parser event marking the end of the input stream.
 */
package app.yaml.event;

import error.Location;

/**
 * Stream end.
 */
public final class StreamEndEvent extends YamlEvent {

    public StreamEndEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.StreamEnd;
    }
}
