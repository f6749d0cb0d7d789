/*
 * Parser event marking the end of a block collection.
 */
package app.yaml.event;

import error.Location;

/**
 * Block collection end.
 */
public final class BlockEndEvent extends YamlEvent {

    public BlockEndEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.BlockEnd;
    }

}
