package ui.editor;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Holds resolved color ints, not resource ids. Parameters come in the order initialized, changed,
 * editing, warning, error, while the fields list error before warning, so the constructors map
 * them by name.
 */
public class ColorScheme {

    /**
     * Raw color ints, so this uses the int constructor without resolving resources.
     */
    public static final ColorScheme DEFAULT = new ColorScheme(0xff000000, 0xff437fa3, 0xff0393d9, 0xffff6600, 0xff00ff00);

    private final int initializedColor;
    private final int changedColor;
    private final int editingColor;
    private final int errorColor;
    private final int warningColor;

    /**
     * Constructs a color scheme from the given color resources using the applications resources.
     * @param initialized The initialized color (the value is not modified).
     * @param changed The color used when the value is been changed but have not been commited to the bus.
     * @param editing The color used when editing a value using the keyboard.
     * @param warning The warning color, used in format errors and similar.
     * @param error The error color used when validation errors occur.
     */
    public ColorScheme(Context context, int initialized, int changed, int editing, int warning, int error) {
        // Resolves each resource id through the context before delegating. The arguments must be
        // color resource ids.
        this(ContextCompat.getColor(context, initialized),
                ContextCompat.getColor(context, changed),
                ContextCompat.getColor(context, editing),
                ContextCompat.getColor(context, warning),
                ContextCompat.getColor(context, error));
    }

    /**
     * Constructs a color scheme from the given colors.
     *
     * @param initialized The initialized color (the value is not modified).
     * @param changed     The color used when the value is been changed but have not been commited to the bus.
     * @param editing     The color used when editing a value using the keyboard.
     * @param warning     The warning color, used in format errors and similar.
     * @param error       The error color used when validation errors occur.
     */
    public ColorScheme(int initialized, int changed, int editing, int warning, int error) {
        this.initializedColor = initialized;
        this.changedColor = changed;
        this.editingColor = editing;
        this.warningColor = warning;
        this.errorColor = error;
    }

    public int getChangedColor() {
        return changedColor;
    }

    public int getEditingColor() {
        return editingColor;
    }

    public int getInitializedColor() {
        return initializedColor;
    }

    public int getErrorColor() {
        return errorColor;
    }

    public int getWarningColor() {
        return warningColor;
    }
}
