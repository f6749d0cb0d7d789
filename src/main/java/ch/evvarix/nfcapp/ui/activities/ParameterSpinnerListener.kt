/*
 * Wraps a spinner's selection listener so that a change warning can be shown. Each callback is
 * forwarded to the wrapped listener. On selection, it compares the editor's value with the
 * configuration's value for the parameter, both read before forwarding.
 */
package ch.evvarix.nfcapp.ui.activities

import android.view.View
import android.widget.AdapterView

import ch.evvarix.nfcapp.model.ui.DisplayParameter

import ui.editor.SpinnerEditor
import ui.editor.SwitchableEditor

class ParameterSpinnerListener(
  private val listener: AdapterView.OnItemSelectedListener,
  private val ui: ConfigurationUiImpl,
  private val parameter: DisplayParameter,
  private val editor: SwitchableEditor<*>
) : AdapterView.OnItemSelectedListener {

  override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    // The wrapped listener must also be a SpinnerEditor, or this cast throws ClassCastException.
    val editorValue = (listener as SpinnerEditor<*>).getValue()
    val modelValue = ui.configurationEditor.getParameterValue(parameter)

    // Forwarding comes after both reads, so the values compared are the ones from before this
    // selection.
    listener.onItemSelected(parent, view, position, id)

    // No warning is shown until the editor is initialized, or when the values are equal.
    if (editor.isInitialized && editorValue != modelValue) {
      ui.showChangeWarningForParameter(parameter, modelValue)
    }
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {
    listener.onNothingSelected(parent)
  }
}
