package ui.editor;

/**
 * Converts between an editor's value and what its view shows.
 *
 * @param <V> the value type
 * @param <D> the type the view shows
 */
public interface Converter<V, D> {

    D toDisplay(V value);

    V fromDisplay(D displayValue);
}
