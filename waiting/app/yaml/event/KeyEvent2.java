/*
 * Parser event marking a mapping key; its kind is Key.
 */
package app.yaml.event;

import error.Location;

/**
 * Mapping Key.
 */
public final class KeyEvent2 extends YamlEvent {

    public KeyEvent2(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.Key;
    }

}
