/*
 * Wraps another styler so that a separately given text view follows the same edit state, using the
 * wrapped styler's color scheme.
 */
package ui.editor;

import android.view.View;
import android.widget.TextView;

import ch.evvarix.nfcapp.R;

class DelegatingStyler implements EditorStyler {

    private final TextView view;
    private final TextView unitView;
    private final EditorStyler delegate;
    private final ColorScheme colorScheme;

    public DelegatingStyler(EditorStyler delegate, TextView view) {
        this.delegate = delegate;
        this.view = view;
        // Optional unit label among the text view's siblings; null when the layout has none.
        this.unitView = ((View)view.getParent()).findViewById(R.id.unit);
        this.colorScheme = delegate.getColorScheme();
    }

    private void applyEditState(EditorState state) {
        switch (state.getEditState()) {
            case EDITING:
                view.setTextColor(colorScheme.getEditingColor());
                break;
            case UNINITIALIZED:
                return;
            case INITIALIZED:
                view.setTextColor(colorScheme.getInitializedColor());
                // The unit label is recolored only for INITIALIZED and CHANGED; in EDITING only
                // the text view changes.
                if (unitView != null) {
                    unitView.setTextColor(colorScheme.getInitializedColor());
                }
                break;
            case CHANGED:
                view.setTextColor(colorScheme.getChangedColor());
                if (unitView != null) {
                    unitView.setTextColor(colorScheme.getChangedColor());
                }
                break;
            default :
                throw new IllegalStateException("Unknown editor state: " + state.getEditState());
        }
    }

    @Override
    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    @Override
    public void applyState(EditorState state) {
        // The wrapped styler runs first, then this styler colors its own text view, which only
        // ever gets edit state colors, not warning or error colors.
        delegate.applyState(state);
        applyEditState(state);
    }
}
