/*
 * Running state that starts writing the configuration for the current step, choosing the write
 * screen by the state it was reached from.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.ui.activities.ActivityState

class WriteState(previousState: BaseState) : InteractiveState(previousState, false, "PR_JR_QR_COMMISSIONING_WRITE") {

   override fun getEnterState(controller: CommissioningController): ActivityState {
      // From basic configuration the plain write step is shown. From advanced configuration its UI
      // profile and edited configuration are used. Any other previous state throws
      // IllegalStateException.
      if (previousState is BasicConfigurationState) {
         controller.showWriteStep(step)
      } else if (previousState is AdvancedConfigurationState) {
         controller.showWriteWithProfile(step, previousState.uiProfile, previousState.editedConfiguration)
      } else {
         throw IllegalStateException("Unexpected previous state: $previousState")
      }

      return this
   }
}
