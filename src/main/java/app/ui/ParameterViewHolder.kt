package app.ui

import android.view.View
import android.widget.TextView
import android.widget.ViewSwitcher
import ch.evvarix.nfcapp.R
import util.ViewUtils

/**
 * Parameter layout view holder.
 */
class ParameterViewHolder
/**
 * Constructor.
 *
 * @param root root view
 */
(
        /** Root view. */
        val root: View) {
    /** Parameter box. */
    val parameterBox: View?

    /** Validation marker. */
    val validationMarker: View?

    /** Validation message. */
    val validationMessage: TextView?

    /** Parameter label. */
    val displayLabel: TextView?

    /** Display view. */
    private val displayView: View

    /** Parameter unit. */
    val displayUnit: TextView?

    /** Editor label. */
    val editorLabel: TextView?

    /** Editor view. */
    private val editorView: View

    /** Editor unit. */
    val editorUnit: TextView?

    /** Switcher group holding the display view and parameter layout views. */
    val switcher: ViewSwitcher

    // The box, marker and message views are optional and may be null. The switcher is cast to a
    // non-null ViewSwitcher, so a layout without it fails here.
    init {
        this.parameterBox = ViewUtils.findView(root, R.id.parameter_box)
        this.validationMarker = ViewUtils.findView(root, R.id.validation_marker)
        this.validationMessage = ViewUtils.findView(root, R.id.validation_message) as TextView?

        switcher = ViewUtils.findView(root, R.id.switcher) as ViewSwitcher
        // The same R.id.label and R.id.unit ids are resolved separately under displayChild and
        // editorChild, giving independent display and editor views.
        displayLabel = ViewUtils.findView(switcher, R.id.displayChild, R.id.label) as TextView?
        displayView = ViewUtils.findView(switcher, R.id.displayView)
        displayUnit = ViewUtils.findView(switcher, R.id.displayChild, R.id.unit) as TextView?
        editorLabel = ViewUtils.findView(switcher, R.id.editorChild, R.id.label) as TextView?
        editorView = ViewUtils.findView(switcher, R.id.editorView)
        editorUnit = ViewUtils.findView(switcher, R.id.editorChild, R.id.unit) as TextView?
    }
}
