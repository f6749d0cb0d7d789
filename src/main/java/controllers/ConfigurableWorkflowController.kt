package controllers

import statecontrol.DeviceScreenController
import states.StateEntry

/**
 * Screen actions of a workflow configured in the UI profile (ConfigurableWorkflowActivity): its steps
 * (states.StateEntry) call them when they are entered, the continue button of a configuration step calls
 * selectStep.
 */
interface ConfigurableWorkflowController : DeviceScreenController {
    /** Shows the sections of a configuration step. */
    fun showStep(entry: StateEntry)

    /** Writes the edited configuration to the device presented next. */
    fun writeStep(entry: StateEntry)

    /** Goes on from the given step to the next one; after the last step the workflow ends. */
    fun selectStep(entry: StateEntry)
}
