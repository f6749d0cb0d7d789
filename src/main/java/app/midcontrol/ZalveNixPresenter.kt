package app.midcontrol

import android.net.Uri
import app.mid.MidController

/**
 * The MID report's controller as its screen (ZalveNixActivity) and its states
 * (app.zalvenix.ZalveNixState, ReportErrorState) drive it; app.zalvenix.ZalveNixController does
 * the work.
 */
interface ZalveNixPresenter : MidController {
    /** Shows one button per report template, enabled once the MID permission is granted. */
    fun showTemplateSelection(buttonsEnabled: Boolean)
    fun showInformationScreen()
    fun showAdditionalInfo()

    /** Keeps the pictures the user picked (at most five) and shows them. */
    fun setPictures(imageUris: List<Uri>)
    fun clearPictures()
    fun createThumbnails()
    fun setThumbnailSectionVisible(visible: Boolean)

    /** Generates the report in the cloud, then loads its PDF. */
    fun startGenerateReportRequest()
    fun startLoadReportRequest()
    fun cancelRequest()

    /** Leaves the report to be generated later: schedules it and closes the screen. */
    fun scheduleReport()

    /** What the proceed button of a report error does. */
    fun proceedAfterError()

    /** Shows or hides the error view of the upload step. */
    fun showErrorState(visible: Boolean, messageResId: Int? = null)

    /** Shows how many reports wait to be generated. */
    fun updatePendingInfo()
}
