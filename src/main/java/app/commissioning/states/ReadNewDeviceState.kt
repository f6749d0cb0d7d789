/*
 * Running state that shows the read step for the current workflow step; false keeps the edits of a
 * basic configuration state it leads back to.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.ui.activities.ActivityState

class ReadNewDeviceState(previousState: BaseState) : InteractiveState(previousState, false, "PR_JR_QR_COMMISSIONING_READ_NEW_DEVICE") {

   override fun getEnterState(controller: CommissioningController): ActivityState {
      controller.showReadStep(step)
      return this
   }
}
