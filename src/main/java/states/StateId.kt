package states

import controllers.ConfigurableWorkflowController
import statecontrol.ControllerState

/** The states of a configured workflow's screen that are not steps of the workflow. */
enum class StateId : ControllerState<ConfigurableWorkflowController> {
    /** The workflow expects a powered device but the one read is not; back leaves the screen. */
    ERROR_INITIAL_CONFIGURATION_NOT_POWERED {
        override fun isError() = true
        override fun isConfigurationError() = true
    }
}
