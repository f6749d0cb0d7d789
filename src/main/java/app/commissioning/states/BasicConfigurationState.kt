/*
 * Screen state for the basic configuration of a workflow step. On entry it shows the loading
 * indicator and the basic screen, passing on whether to reset the configuration, and on leave it
 * hides the indicator. Only the step with index 0 has a previous state, the shared empty
 * application selection.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.WorkflowStep
import ch.evvarix.nfcapp.ui.activities.ActivityState

/**
 * resetConfigurationOnEnter defaults to true; BaseState builds a copy with the subclass's flag
 * when this state is the previous state.
 */
class BasicConfigurationState(
   applicationName: TranslatedString,
   step: WorkflowStep,
   private val resetConfigurationOnEnter: Boolean = true
) : BaseState(
   initialPreviousState(step),
   true,
   applicationName,
   step,
   "PR_JR_QR_COMMISSIONING_BASIC_CONFIGURATION"
) {

   companion object {
      // The first step goes back to the application selection.
      fun initialPreviousState(step: WorkflowStep): SelectApplicationState? =
         if (step.index == 0) SelectApplicationState.empty else null
   }

   override fun getEnterState(controller: CommissioningController): ActivityState {
      controller.setLoadingVisible(true)
      controller.showBasicConfiguration(step, resetConfigurationOnEnter)
      return this
   }

   override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
      controller.setLoadingVisible(false)
   }
}
