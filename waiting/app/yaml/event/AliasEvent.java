/*
 * Parser event for a node alias reference, holding the alias name alongside its start and end
 * locations.
 */
package app.yaml.event;

import error.Location;

/**
 * Node Alias.
 */
public final class AliasEvent extends YamlEvent {

    private final String alias;

    public AliasEvent(String alias, Location startMark, Location endMark) {
        super(startMark, endMark);
        // A null alias is rejected here, unlike the anchor in AnchorEvent.
        if (alias == null) {
            throw new NullPointerException("alias is expected");
        }
        this.alias = alias;
    }

    @Override
    public Kind getKind() {
        return Kind.Alias;
    }

    public String getAlias() {
        return alias;
    }

}
