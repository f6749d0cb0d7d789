/*
 * Screen state for choosing the application to commission, toggling the loading indicator on entry
 * and leave. When built with a list it shows that list. The shared empty instance, built with
 * null, shows the controller's applicationSelection list instead.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.model.ui.PrJrQrApplicationSelectionConfiguration
import ch.evvarix.nfcapp.ui.activities.ActivityState
import statecontrol.ControllerState

class SelectApplicationState(private val configurations: List<PrJrQrApplicationSelectionConfiguration>?) :
   ControllerState<CommissioningController> {

   companion object {
      @get:JvmStatic
      val empty = SelectApplicationState(null)
   }

   override fun isWaitingForUser() = true

   override fun getEnterState(controller: CommissioningController): ActivityState {
      controller.setLoadingVisible(true)
      controller.showApplicationSelection(configurations ?: controller.commissioningConfiguration.applicationSelection)
      return this
   }

   override fun onStateLeave(controller: CommissioningController, onExit: Boolean) {
      controller.setLoadingVisible(false)
   }

   /**
    * A state built with its own list returns the shared empty instance, which reads the list from
    * the controller on its next entry; the empty instance returns itself.
    */
   override fun getState(controller: CommissioningController) = if (configurations == null) this else empty

   override fun toString() = "PR_JR_QR_COMMISSIONING_SELECT_APPLICATION"
}
