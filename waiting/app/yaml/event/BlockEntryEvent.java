/*
 * Parser event marking one entry of a block sequence.
 */
package app.yaml.event;

import error.Location;

/**
 * Block sequence entry.
 */
public final class BlockEntryEvent extends YamlEvent {

    public BlockEntryEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.BlockEntry;
    }
}
