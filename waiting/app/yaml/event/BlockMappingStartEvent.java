/*
 * Parser event marking the start of a block mapping.
 */
package app.yaml.event;

import error.Location;

/**
 * Block mapping.
 */
public final class BlockMappingStartEvent extends YamlEvent {

    public BlockMappingStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.BlockMappingStart;
    }

}
