/*
 * Base for the running read and write steps. Unlike the other states it is not waiting for the
 * user, is running and navigable, and it asks the controller to reset the screen once entered.
 */
package app.commissioning.states

import app.commissioning.CommissioningController

abstract class InteractiveState(
   previousState: BaseState,
   resetChangesOnNavBack: Boolean,
   logsearchName: String
) : BaseState(previousState, resetChangesOnNavBack, logsearchName) {

   override fun isWaitingForUser() = false

   override fun isRunning() = true

   override fun isNavigable() = true

   override fun stateEntered(controller: CommissioningController) {
      controller.resetScreen()
   }
}
