/*
 * Final state of a step: it shows a success icon and message, choosing the message by whether more
 * steps follow, and hides the result screen on leave.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.ui.activities.ActivityState

class SuccessState(previousState: BaseState) : BaseState(previousState, false, "PR_JR_QR_COMMISSIONING_SUCCESS") {

   /**
    * Returns this state rather than the previous one as BaseState would.
    */
   override fun getState(controller: CommissioningController): SuccessState {
      return this
   }

   override fun getEnterState(controller: CommissioningController): ActivityState {
      // The full success message is used only when the step has no next step; otherwise the
      // partial success message is shown.
      val message = if (step.nextStep == null) {
         R.string.pr_jr_qr_commissioning_success_message
      } else {
         R.string.pr_jr_qr_commissioning_partial_success_message
      }

      controller.showResultScreen(true, R.drawable.ic_success, messageResId = message)
      return this
   }

   override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
      controller.showResultScreen(false)
   }
}
