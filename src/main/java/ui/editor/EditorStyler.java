package ui.editor;

/**
 * Interface for editor stylers.
 */
public interface EditorStyler {

    /**
     * Get the used color scheme.
     *
     * @return The used color scheme.
     */
    ColorScheme getColorScheme();

    /**
     * Applies the given styling to the view.
     *
     * @param state The styling state to apply.
     */
    void applyState(EditorState state);

}
