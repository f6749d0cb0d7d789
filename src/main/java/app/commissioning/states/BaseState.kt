/*
 * Common base for the commissioning screen states, holding the application name, workflow step and
 * log name. getState returns the stored previous state, or this state when there is none. When the
 * previous state is a basic configuration state, a new one is built with the subclass's reset
 * flag. Write, read and success states pass false, so going back keeps the basic screen's edits,
 * while the advanced state passes true.
 */
package app.commissioning.states

import app.commissioning.CommissioningController
import ch.evvarix.nfcapp.model.ui.TranslatedString
import ch.evvarix.nfcapp.model.ui.WorkflowStep
import statecontrol.ControllerState

abstract class BaseState(
   previousState: ControllerState<in CommissioningController>?,
   resetChangesOnNavigateBackToBasicState: Boolean,
   val applicationName: TranslatedString,
   val step: WorkflowStep,
   private val logsearchName: String
) : ControllerState<CommissioningController> {

   // A basic configuration state is re-created with the given reset flag for navigating back to it.
   @Suppress("UNCHECKED_CAST")
   val previousState: ControllerState<CommissioningController>? =
      if (previousState is BasicConfigurationState) {
         BasicConfigurationState(
            previousState.applicationName,
            previousState.step,
            resetChangesOnNavigateBackToBasicState
         )
      } else {
         // Any other previous state, including null, is kept as given; the cast only narrows the
         // type parameter.
         previousState as ControllerState<CommissioningController>?
      }

   /**
    * Copies the application name and step from the previous state, so every state built this way
    * carries that same step.
    */
   constructor(
      previousState: BaseState,
      resetChangesOnNavigateBackToBasicState: Boolean,
      logsearchName: String
   ) : this(
      previousState,
      resetChangesOnNavigateBackToBasicState,
      previousState.applicationName,
      previousState.step,
      logsearchName
   )

   override fun isWaitingForUser() = true

   /**
    * Falls back to this state when there is no previous state, for example on a later basic
    * configuration step.
    */
   override fun getState(controller: CommissioningController): ControllerState<CommissioningController> {
      return this.previousState ?: this
   }

   override fun toString(): String {
      return this.logsearchName
   }
}
