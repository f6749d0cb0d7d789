/*
 * Parser event marking the separator between flow collection entries.
 */
package app.yaml.event;

import error.Location;

/**
 * Flow entry.
 */
public final class FlowEntryEvent extends YamlEvent {

    public FlowEntryEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.FlowEntry;
    }

}
