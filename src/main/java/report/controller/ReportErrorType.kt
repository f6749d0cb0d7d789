package report.controller

import app.reports.ReportProvider
import statecontrol.ControllerState

/**
 * Error states for [ReportProvider] objects.
 */
enum class ReportErrorType : ControllerState<ReportProvider> {
    /**
     * Error state indicating that loading the report failed.
     */
    ERROR_LOAD_REPORT {
        // Every entry reports itself as both an error and a configuration error, so these four are
        // only told apart by which entry is active.
        override fun isError(): Boolean = true

        override fun isConfigurationError(): Boolean = true
    },

    /**
     * Error state indicating that the requested report or type of report is not available.
     */
    ERROR_REPORT_NOT_AVAILABLE {
        override fun isError(): Boolean = true

        override fun isConfigurationError(): Boolean = true
    },

    /**
     * Error state indicating that a commissioning report could not be loaded because of a missing connection.
     */
    ERROR_NO_CONNECTION_LOADING_COMMISSIONING_REPORT {
        // Entered from LOAD_REPORT when information is shown but progress is not, and only for
        // commissioning reports.
        override fun isError(): Boolean = true

        override fun isConfigurationError(): Boolean = true
    },

    /**
     * Error state indicating that the cloud is currently not available.
     */
    ERROR_CLOUD_NOT_AVAILABLE {
        override fun isError(): Boolean = true

        override fun isConfigurationError(): Boolean = true
    }
}
