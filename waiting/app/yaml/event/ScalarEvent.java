/*
 * Parser event for a scalar node, holding its text, whether it is implicit, and its presentation
 * style.
 */
package app.yaml.event;

import error.Location;
import options.FormatOptions;

/**
 * Scalar Node.
 */
public final class ScalarEvent extends YamlEvent {

    private final String value;

    private final boolean implicit;

    private final FormatOptions.Style style;

    /**
     * The parameter order differs from the full constructor: implicit comes last here. Style
     * defaults to PLAIN.
     */
    public ScalarEvent(String value, Location startMark, Location endMark, boolean implicit) {
        this(value, implicit, startMark, endMark, FormatOptions.Style.PLAIN);
    }

    public ScalarEvent(String value, boolean implicit, Location startMark, Location endMark,
            FormatOptions.Style style) {
        super(startMark, endMark);
        // A null value is stored as is; only style is checked.
        this.value = value;
        this.implicit = implicit;
        if (style == null) {
            throw new NullPointerException("Style must be provided.");
        }
        this.style = style;
    }

    @Override
    public Kind getKind() {
        return Kind.Scalar;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public FormatOptions.Style getStyle() {
        return style;
    }

    public String getValue() {
        return value;
    }

}
