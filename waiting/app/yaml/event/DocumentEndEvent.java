/*
 * Parser event marking the end of a document.
 */
package app.yaml.event;

import error.Location;

/**
 * Document end.
 */
public final class DocumentEndEvent extends YamlEvent {

    public DocumentEndEvent(Location startMark, Location endMark) {
        super(startMark, endMark);
    }

    @Override
    public Kind getKind() {
        return Kind.DocumentEnd;
    }

}
