/*
 * Each constant is one step of the report flow and drives ZalveNixPresenter: getEnterState asks
 * the presenter to show or start that step's work and returns the constant itself as the new
 * state. Where getState is overridden, it names an earlier step. GENERATE_REPORT and LOAD_REPORT
 * report isBusy and cancel their request when left with onExit set. The two error constants only
 * add isError. On re-entry, the overview and request steps return themselves without calling the
 * presenter again.
 */
package app.zalvenix

import app.midcontrol.ZalveNixPresenter
import ch.evvarix.nfcapp.ui.activities.ActivityState
import statecontrol.ControllerState

/**
 * The steps of the MID report (ZalveNixActivity): pick a template, read the report information,
 * add pictures and the additional information, generate the report in the cloud and load its PDF.
 */
enum class ZalveNixState : ControllerState<ZalveNixPresenter> {
    // Every step shows on the configuration view (isWaitingForUser), the requests too.
    /** Template buttons while the MID permission is only probably granted. */
    SELECT_TEMPLATE_BUTTONS_DISABLED {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            // Passing false gives the same template selection as SELECT_TEMPLATE_BUTTONS_ENABLED,
            // which passes true; the two steps differ only in this flag.
            controller.showTemplateSelection(false)
            return this
        }
    },

    SELECT_TEMPLATE_BUTTONS_ENABLED {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.showTemplateSelection(true)
            return this
        }
    },

    REPORT_INFORMATION {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.showInformationScreen()
            return this
        }

        // This points to the enabled template step, never to SELECT_TEMPLATE_BUTTONS_DISABLED.
        override fun getState(controller: ZalveNixPresenter): ControllerState<ZalveNixPresenter> = SELECT_TEMPLATE_BUTTONS_ENABLED
    },

    /** Picking anew drops the pictures picked before. */
    SELECT_PICTURE {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.clearPictures()
            return this
        }

        override fun getState(controller: ZalveNixPresenter): ControllerState<ZalveNixPresenter> = REPORT_INFORMATION
    },

    PICTURE_OVERVIEW {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.setThumbnailSectionVisible(true)
            // Showing the section comes first, so the thumbnails are created into a visible
            // section.
            controller.createThumbnails()
            return this
        }

        // Re-entry returns this step without calling setThumbnailSectionVisible or
        // createThumbnails again.
        override fun getReenterState(controller: ZalveNixPresenter): ActivityState = this

        /** Hiding the thumbnails keeps the descriptions the user typed for the report. */
        override fun onStateLeave(controller: ZalveNixPresenter, onExit: Boolean) {
            controller.setThumbnailSectionVisible(false)
        }

        override fun getState(controller: ZalveNixPresenter): ControllerState<ZalveNixPresenter> = SELECT_PICTURE
    },

    ADDITIONAL_INFORMATION {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.showAdditionalInfo()
            return this
        }

        // This skips PICTURE_OVERVIEW and names SELECT_PICTURE as the earlier step.
        override fun getState(controller: ZalveNixPresenter): ControllerState<ZalveNixPresenter> = SELECT_PICTURE
    },

    GENERATE_REPORT {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.startGenerateReportRequest()
            return this
        }

        // Re-entry returns this step without calling startGenerateReportRequest a second time.
        override fun getReenterState(controller: ZalveNixPresenter): ActivityState = this

        override fun onStateLeave(controller: ZalveNixPresenter, onExit: Boolean) {
            // The request is cancelled only when the step is left with onExit true; a leave with
            // onExit false does not touch it.
            if (onExit) controller.cancelRequest()
        }

        // isBusy is true only for this step and LOAD_REPORT.
        override fun isBusy(): Boolean = true
    },

    LOAD_REPORT {
        override fun isWaitingForUser(): Boolean = true

        override fun getEnterState(controller: ZalveNixPresenter): ActivityState {
            controller.startLoadReportRequest()
            return this
        }

        override fun getReenterState(controller: ZalveNixPresenter): ActivityState = this

        override fun onStateLeave(controller: ZalveNixPresenter, onExit: Boolean) {
            // The rule is the same as in GENERATE_REPORT: only a leave with onExit cancels the
            // load request.
            if (onExit) controller.cancelRequest()
        }

        override fun isBusy(): Boolean = true
    },

    LOAD_REPORT_ERROR {
        // Neither error step overrides getEnterState or getState, and
        // LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE differs from this one only in its name.
        override fun isError(): Boolean = true
        override fun isWaitingForUser(): Boolean = true
    },

    LOAD_REPORT_ERROR_CLOUD_NOT_AVAILABLE {
        override fun isError(): Boolean = true
        override fun isWaitingForUser(): Boolean = true
    };
}
