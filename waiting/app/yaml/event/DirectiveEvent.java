/*
 * Parser event for a document directive, holding its name and an optional parameter list of type
 * T.
 */
package app.yaml.event;

import java.util.List;

import error.Location;
import error.YamlFormatException;

/**
 * Document directive.
 *
 * @param <T> type of the directive's parameters
 */
public final class DirectiveEvent<T> extends YamlEvent {

    private final String name;

    private final List<T> parameters;

    public DirectiveEvent(String name, List<T> parameters, Location startMark, Location endMark) {
        super(startMark, endMark);
        this.name = name;
        // A null list is accepted and stored. Any other list must have exactly two elements, so
        // for example size 3 throws YamlFormatException.
        if (parameters != null && parameters.size() != 2) {
            throw new YamlFormatException("Two strings must be provided instead of " + parameters.size());
        }
        this.parameters = parameters;
    }

    @Override
    public Kind getKind() {
        return Kind.Directive;
    }

    public String getName() {
        return this.name;
    }

    public List<T> getParameters() {
        return this.parameters;
    }

}
