/*
 * Colors the text of one spinner or text view, and an optional sibling unit label, from an
 * editor's edit and validation state using a ColorScheme. applyState decides which of the two
 * states wins, and every color change goes through applyColor so the value and its unit always get
 * the same color.
 */
package ui.editor;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

/**
 * A styler styling using colors.
 */
public class ColorStyler implements EditorStyler {

    private final View view;
    private final TextView unitView;
    private final ColorScheme colorScheme;

    /**
     * A styler for the given view and color scheme for a spinner.
     * @param view The spinner.
     * @param colorScheme The color scheme.
     */
    public ColorStyler(Spinner view, ColorScheme colorScheme) {
        this.view = view;
        // The unit label is looked up among the view's siblings through the parent and is null
        // when the layout has none.
        this.unitView = ((View)view.getParent()).findViewById(R.id.unit);
        this.colorScheme = colorScheme;
    }

    /**
     * A styler for the given view and color scheme for a text view.
     * @param view The text view.
     * @param colorScheme The color scheme.
     */
    public ColorStyler(TextView view, ColorScheme colorScheme) {
        this.view = view;
        this.unitView = ((View)view.getParent()).findViewById(R.id.unit);
        this.colorScheme = colorScheme;
    }

    private void applyEditState(EditorState state) {
        switch (state.getEditState()) {
            case EDITING:
                applyColor(colorScheme.getEditingColor());
                break;
            case UNINITIALIZED:
                // Returns without touching anything, so the view keeps whatever color it already
                // has.
                return;
            case INITIALIZED:
                applyColor(colorScheme.getInitializedColor());
                break;
            case CHANGED:
                applyColor(colorScheme.getChangedColor());
                break;
            default :
                throw new IllegalStateException("Unknown editor state: " + state.getEditState());
        }
    }

    /**
     * Returns false for the OK states so the caller falls back to the edit state color; true means
     * a warning or error color has been applied.
     */
    private boolean applyValidationState(EditorState state) {
        switch (state.getValidationState()) {
            case OK:
            case OK_WITH_STICKY_TEXT:
                return false;
            case WARNING:
                applyColor(colorScheme.getWarningColor());
                break;
            case ERROR:
                applyColor(colorScheme.getErrorColor());
                break;
            default :
                throw new IllegalStateException("Unknown validation state: " + state.getValidationState());
        }
        return true;
    }

    private void applyColor(int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof Spinner) {
            // For a spinner the color goes to the item text view found inside it; if none is
            // found, only the unit label is colored.
            final TextView itemText = ((Spinner) view).findViewById(R.id.itemText);
            if (itemText != null) {
                itemText.setTextColor(color);
            }
        }
        if (this.unitView != null) {
            this.unitView.setTextColor(color);
        }
    }

    @Override
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * Example: CHANGED with ERROR gives the error color, EDITING with ERROR gives the editing
     * color, and CHANGED with OK gives the changed color.
     */
    @Override
    public void applyState(EditorState state) {
        // validation colors are not applied while editing
        if (state.getEditState() == InputEditor.EditState.EDITING || !applyValidationState(state)) {
            applyEditState(state);
        }
    }
}
