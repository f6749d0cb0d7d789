/*
 * Parser event marking the start of a block sequence.
 */
package app.yaml.event;

import error.Location;

/**
 * Block sequence.
 */
public final class BlockSequenceStartEvent extends YamlEvent {

    public BlockSequenceStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.BlockSequenceStart;
    }

}
