/*
 * Parser event for a YAML comment, carrying its CommentKind and text.
 */
package app.yaml.event;

import java.util.Objects;

import comment.CommentKind;
import error.Location;

/**
 * Represent a comment (#...) in YAML.
 */
public final class CommentEvent extends YamlEvent {

    private final CommentKind type;

    private final String value;

    public CommentEvent(CommentKind type, String value, Location startMark, Location endMark) {
        super(startMark, endMark);
        // Both type and value must be non-null; either null throws NullPointerException after the
        // locations are already passed to the superclass.
        Objects.requireNonNull(type);
        this.type = type;
        Objects.requireNonNull(value);
        this.value = value;
    }

    @Override
    public Kind getKind() {
        return Kind.Comment;
    }

    public CommentKind getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }
}
