/*
 * Terminal state for a refused report schedule, flagged as a configuration error that finishes.
 */
package app.zalvenix

import app.midcontrol.ZalveNixPresenter
import statecontrol.ControllerState

enum class ScheduleReportErrorState : ControllerState<ZalveNixPresenter>{
    UNRECOVERABLE_ERROR_SCHEDULE_REPORT;

    override fun isConfigurationError() = true

    override fun isFinished() = true
}
