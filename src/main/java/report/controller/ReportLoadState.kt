/*
 * Defines the two states a ReportProvider passes through while a report is fetched. Entering
 * LOAD_REPORT either starts the load and stays in it, or redirects to an error or no-connection
 * state. Each state hides the view it showed when it is left, and both report that they wait for
 * the user.
 */
package report.controller

import ch.evvarix.nfcapp.R
import ch.evvarix.nfcapp.cloud.AppSupportedReportType
import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.reports.ReportProvider
import statecontrol.ControllerState

/**
 * States used for displaying views depending on the actual report loading process.
 */
enum class ReportLoadState : ControllerState<ReportProvider> {
    /**
     * State in which the report is loaded from the cloud.
     */
    LOAD_REPORT {
        // Returning this keeps the state and starts the load, and any other return value
        // redirects. With progress shown but no information, every report type falls through to
        // NO_CONNECTION_ON_LOADING_REPORT.
        override fun getEnterState(controller: ReportProvider): ActivityState {
            val informationShown = controller.isInformationShown()
            return if (controller.isProgressShown() && informationShown) {
                controller.setCloudRequestPendingViewVisible(true, R.string.show_report_loading)
                controller.cancelReport()
                this
            } else if (controller.reportType == AppSupportedReportType.COMMISSIONING_REPORT && informationShown) {
                ReportErrorType.ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT
            } else {
                NO_CONNECTION_ON_LOADING_REPORT
            }
        }

        // In ShowReportsControllerImpl, prepareReport cancels the load job, so leaving before the
        // cloud answers drops its result.
        override fun onStateLeave(controller: ReportProvider, onExit: Boolean) {
            controller.prepareReport()
            controller.setCloudRequestPendingViewVisible(false)
        }

        override fun isWaitingForUser() = true
    },


    /**
     * State showing the no connection view while loading a report.
     */
    NO_CONNECTION_ON_LOADING_REPORT {
        override fun getEnterState(controller: ReportProvider): ActivityState {
            // The no-connection text is shown when information is shown, and the cloud-disabled
            // text otherwise.
            controller.setNoConnectionVisible(
                    true, if (controller.isInformationShown())
                R.string.download_report_no_connection_text
            else
                R.string.error_cloud_disabled)
            return this
        }

        override fun onStateLeave(controller: ReportProvider, onExit: Boolean) {
            controller.setNoConnectionVisible(false)
        }

        override fun isWaitingForUser() = true
    }
}
