/*
 * Each constant pairs a cause of a failed report request with the string resource shown to the
 * user. Being marked StringRes lets lint check that messageResId is used as a string.
 */
package app.report

import androidx.annotation.StringRes
import ch.evvarix.nfcapp.R

/**
 * Why a report request failed, with the message shown for it.
 */
enum class ReportError(@StringRes val messageResId: Int) {
    CLOUD_DOWN(R.string.report_error_cloud_down),
    GENERIC_ERROR(R.string.report_error_generic),
    INVALID_LOGIN(R.string.report_error_invalid_login),
    INVALID_REQUEST(R.string.report_error_invalid_request),
    MID_ROLE_MISSING(R.string.report_error_role_missing),
    RECOVERABLE_ERROR(R.string.report_error_recoverable),
    UNKNOWN_DEVICE(R.string.report_error_unknown_device),
    UNKNOWN_TEMPLATE(R.string.report_error_unknown_template)
}
