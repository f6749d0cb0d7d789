/*
 * Supplies the parameter editors' styling: five colour resource ids go to ColorScheme in the order
 * initial, changed, editing, warning, error, and the error icon is loaded as a drawable from the
 * context.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ch.evvarix.nfcapp.R;
import ui.editor.ColorScheme;

public class ParameterEditorStyle extends ColorScheme {

    private final int labelColor;
    private final Drawable defaultIcon;
    private final Drawable errorIcon;

    public ParameterEditorStyle(Context ctx) {
        super(ctx,
                R.color.parameter_editor_initial,
                R.color.parameter_editor_changed,
                R.color.parameter_editor_editing,
                R.color.parameter_editor_warning,
                R.color.parameter_editor_error
        );
        // Kept as a resource id, not a resolved colour, unlike errorIcon, which is loaded through
        // ctx.
        this.labelColor = R.color.parameter_label;
        // Always null, so getDefaultIcon returns null.
        this.defaultIcon = null;
        this.errorIcon = ContextCompat.getDrawable(ctx, R.drawable.parameter_error_bg);
    }

    public Drawable getDefaultIcon() {
        return defaultIcon;
    }

    public Drawable getErrorIcon() {
        return errorIcon;
    }
}
