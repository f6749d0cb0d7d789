package app.ui

import android.view.View
import eventbus.StatusEvent.Status
import ui.editor.ColorScheme
import ui.editor.InputEditor.EditState
import ui.editor.EditorState
import ui.editor.EditorStyler

/**
 * Parameter state renderer.
 *
 * Renders parameter state.
 */
class ParameterStateRenderer
/**
 * Constructor.
 *
 * @param baseRenderer delegating renderer
 * @param viewHolder parameter view holder
 */
(
        /** Base styler. */
        private val baseRenderer: EditorStyler,
        /** Parameter view holder. */
        private val viewHolder: ParameterViewHolder) : EditorStyler {

    /** Render style. */
    private val renderStyle: ParameterEditorStyle = baseRenderer.colorScheme as ParameterEditorStyle

    // renderStyle comes from casting the base renderer's color scheme. Construction throws
    // ClassCastException unless it is a ParameterEditorStyle.
    override fun getColorScheme(): ColorScheme = renderStyle

    /**
     * Clear parameter error style.
     */
    private fun clearErrorStyle() {
        viewHolder.validationMarker?.setVisibility(View.INVISIBLE)
        viewHolder.switcher.setBackground(renderStyle.defaultIcon)
        viewHolder.parameterBox?.setBackground(null)
    }

    /**
     * Clear message.
     */
    private fun hideMessage() {
        viewHolder.validationMessage?.setVisibility(View.INVISIBLE)
    }

    /**
     * Handle editor state.
     *
     * @param info editor state
     */
    private fun handleEditorState(info: EditorState) {

        // Any edit state not listed here is rejected with IllegalStateException.
        when (info.editState) {
            EditState.UNINITIALIZED, EditState.INITIALIZED, EditState.CHANGED -> hideMessage()
            // While editing, the message is shown in the editing color, because only ERROR selects
            // the error color.
            EditState.EDITING -> showMessage(info, Status.OK)
            else -> throw IllegalStateException("Unknown editor state: " + info.editState)
        }
    }

    /**
     * Handle validation state.
     *
     * @param info editor state
     * @return `true` if the state shows a validation message, `false` otherwise
     */
    private fun handleValidation(info: EditorState): Boolean {

        // Returns true for every state that shows a message, so applyState skips editor-state
        // handling that would hide it.
        var editError = false
        when (info.validationState) {
            Status.OK -> {
                clearErrorStyle()
                editError = false
            }
            Status.OK_WITH_STICKY_TEXT -> {
                editError = true
                clearErrorStyle()
                showMessage(info, Status.OK_WITH_STICKY_TEXT)
            }
            // WARNING has no rendering and always throws.
            Status.WARNING -> throw UnsupportedOperationException("No strategy for WARNING defined.")
            Status.ERROR -> {
                editError = true
                showMessage(info, Status.ERROR)
                showErrorStyle()
            }
            else -> throw IllegalStateException("Unknown validation state: " + info.validationState)
        }
        return editError
    }

    /**
     * Show error style.
     */
    private fun showErrorStyle() {

        viewHolder.validationMarker?.setVisibility(View.VISIBLE)
        // The error style moves the background from the switcher to the parameter box;
        // clearErrorStyle moves it back.
        viewHolder.switcher.setBackground(null)
        viewHolder.parameterBox?.setBackground(renderStyle.errorIcon)
    }

    /**
     * Show message.
     *
     * @param info editor state
     * @param state validation status
     */
    private fun showMessage(info: EditorState, state: Status) {

        // Only ERROR uses errorColor; every other status uses editingColor.
        val color = if (state == Status.ERROR) renderStyle.errorColor else renderStyle.editingColor
        // The message text is the state's binding name.
        viewHolder.validationMessage?.setText(info.bindingName)
        viewHolder.validationMessage?.setTextColor(color)
        viewHolder.validationMessage?.setVisibility(View.VISIBLE)
    }

    override fun applyState(info: EditorState) {

        // The base renderer is applied first, and this renderer's validation styling is layered on
        // top.
        baseRenderer.applyState(info)
        val editError = handleValidation(info)
        // Editor state is handled only when no validation message is showing; otherwise its
        // hideMessage would clear a sticky or error message.
        if (!editError) {
            handleEditorState(info)
        }
    }
}
