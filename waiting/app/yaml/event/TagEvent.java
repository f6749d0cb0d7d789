/*
 * Parser event for a node tag, holding a TagInfo that is stored without a null check.
 */
package app.yaml.event;

import error.Location;

/**
 * Tag.
 */
public final class TagEvent extends YamlEvent {

    private final TagInfo tag;

    public TagEvent(TagInfo tag, Location startMark, Location endMark) {
        super(startMark, endMark);
        this.tag = tag;
    }

    @Override
    public Kind getKind() {
        return Kind.Tag;
    }

    public TagInfo getTag() {
        return tag;
    }

}
