/*
 * Error states for report generation that wait on the user. Entering one shows its message,
 * refreshes the pending-report text and shows navigation. Leaving one hides the error again. Only
 * NO_CONNECTION allows a retry; the others use the default of false.
 */
package app.zalvenix

import ch.evvarix.nfcapp.ui.activities.ActivityState
import app.midcontrol.ZalveNixPresenter
import statecontrol.ControllerState

enum class ReportErrorState(
    private val messageResId: Int,
    val canRetry: Boolean= false
) : ControllerState<ZalveNixPresenter> {
    NO_CONNECTION(ch.evvarix.nfcapp.R.string.mid_report_no_connection_text, true),
    RECOVERABLE_ERROR_GENERATE_REPORT(ch.evvarix.nfcapp.R.string.mid_report_error_text_upload),
    RECOVERABLE_ERROR_GENERATE_REPORT_WRONG_USER(ch.evvarix.nfcapp.R.string.mid_report_error_text_upload_logged_out),
    GENERATE_REPORT_ERROR_CLOUD_NOT_AVAILABLE(ch.evvarix.nfcapp.R.string.mid_report_error_text_upload_cloud_not_available);

    override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
        controller.showErrorState(true, messageResId)
        controller.updatePendingInfo()
        controller.setNavigationVisible(true)
        // The constant itself is returned as the screen to display.
        return this
    }

    override fun onStateLeave(controller: ZalveNixPresenter, onExit: Boolean) {
        controller.showErrorState(false)
    }

    override fun isWaitingForUser(): Boolean {
        return true
    }
}
