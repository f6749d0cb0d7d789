/*
 * Parser event marking the start of a document.
 */
package app.yaml.event;

import error.Location;

/**
 * Document start.
 */
public final class DocumentStartEvent extends YamlEvent {

    public DocumentStartEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.DocumentStart;
    }

}
