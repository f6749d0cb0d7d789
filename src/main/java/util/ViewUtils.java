package util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keyboard and focus helpers for views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Hides the soft keyboard shown for the view's window. */
    public static void hideKeyboard(View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Finds a view by a path of ids: each id is looked up below the view found for the one before.
     *
     * @return the view, null when one of the ids is not found
     */
    public static View findView(View root, int... ids) {
        View view = root;
        for (int id : ids) {
            if (view == null) {
                return null;
            }
            view = view.findViewById(id);
        }
        return view;
    }

    /** Takes the focus from the view. */
    public static void clearFocus(View view) {
        view.clearFocus();
    }
}
