/*
 * Asks a button action handler whether it counts as primary for the current UI state.
 */
package ch.evvarix.nfcapp.ui.activities

import ch.evvarix.nfcapp.model.ui.DisplayParameter

/**
 * Passes the activity plus both the edited and the stored configuration, so the handler can
 * compare them.
 */
internal fun isPrimaryComputation(action: DisplayParameter.ButtonActionHandler, ui: ConfigurationUiImpl): Boolean {
  return action.isPrimary(ui.activity, ui.configurationEditor.editedConfiguration, ui.configurationEditor.configuration)
}
