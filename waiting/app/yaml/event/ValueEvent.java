/*
 * Parser event marking a mapping value; its kind is Value.
 */
package app.yaml.event;

import error.Location;

/**
 * Mapping Value.
 */
public final class ValueEvent extends YamlEvent {

    public ValueEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.Value;
    }

}
