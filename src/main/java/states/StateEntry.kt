package states

import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStep
import ch.evvarix.nfcapp.model.ui.ConfigurableWorkflowStepType
import ch.evvarix.nfcapp.ui.activities.ActivityState
import controllers.ConfigurableWorkflowController
import statecontrol.ControllerState

/** One step of a configured workflow as a state of its screen; index is its place in the workflow. */
class StateEntry(val config: ConfigurableWorkflowStep, val index: Int) : ControllerState<ConfigurableWorkflowController> {

    override fun getEnterState(controller: ConfigurableWorkflowController): ActivityState {
        when (config.type) {
            ConfigurableWorkflowStepType.CONFIGURATION -> controller.showStep(this)
            ConfigurableWorkflowStepType.WRITE -> controller.writeStep(this)
        }
        return this
    }

    override fun isWaitingForUser() = config.type == ConfigurableWorkflowStepType.CONFIGURATION

    override fun isRunning() = config.type == ConfigurableWorkflowStepType.WRITE

    /** The controller's log path names the step by it. */
    override fun toString() = "${config.type}$index"
}

/** The states of a workflow's steps, in the workflow's order. */
fun List<ConfigurableWorkflowStep>.createStates(): List<StateEntry> =
    mapIndexed { index, step -> StateEntry(step, index) }
